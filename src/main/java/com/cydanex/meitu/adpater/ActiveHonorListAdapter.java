/*
 * Shows a RecyclerView list of Production entries with a cover scaled to screen width, the
 * author's avatar, name and badge, title, time, a name in the ranking slot and a vote count.
 * onBindViewHolder passes each item to ViewHolder.bindData, which cancels the holder's previous
 * cover request, starts a new one, fills the text views and attaches click handlers. A tap on the
 * avatar opens that user's home page. A tap on the row reaches the listener set with addListener,
 * but only if it was set before the row bound.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class ActiveHonorListAdapter extends RecyclerView.Adapter<ActiveHonorListAdapter.ViewHolder>{

    private Context mContext;
    private List<Production> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    public ActiveHonorListAdapter(Context context,List<Production> list){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = list;
    }

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.rv_active_honor_item,null));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		holder.bindData(position,mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbIv;
        MyCornerImageView headIv;
        ImageView renzhengIv;
        TextView nameTv;
        TextView authorNameTv;
        TextView timeTv;
        TextView rankingTv;
        TextView pollTv;
        /**
         * The cover request kept for each holder so that a rebind can clear it.
         */
        CustomTarget<Bitmap> thumbTarget;

        public ViewHolder(View itemView) {
            super(itemView);

            thumbIv = itemView.findViewById(R.id.iv_thumb);
            headIv = itemView.findViewById(R.id.iv_head);
            renzhengIv = itemView.findViewById(R.id.iv_renzheng);
            nameTv = itemView.findViewById(R.id.tv_name);
            authorNameTv = itemView.findViewById(R.id.tv_authorName);
            timeTv = itemView.findViewById(R.id.tv_time);
            rankingTv = itemView.findViewById(R.id.tv_ranking);
            pollTv = itemView.findViewById(R.id.tv_poll);
        }

        public void bindData(final int position, final Production production){
            // Clearing the old target stops an earlier item's cover from arriving in this recycled
            // row after the row shows a new production.
            if (thumbTarget != null) {
                Glide.with(mContext).clear(thumbTarget);
            }
            thumbTarget = Glide.with(mContext).asBitmap()
                    .load(production.getCoverM())
                    .placeholder(R.drawable.photo_placeholder)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Width becomes the screen width and height keeps the bitmap's ratio.
                            // For example, a 1000x1500 cover on a 720px screen gets 720 * 1500 /
                            // 1000 = 1080px. Multiplying before dividing matters: dividing 1500 /
                            // 1000 first would truncate the ratio to 1. The context must be an
                            // Activity and the thumbnail's parent a LinearLayout, as both are
                            // cast.
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbIv.getLayoutParams();
                            layoutParams.width = PublicTools.getScreenWidth((Activity)mContext);
                            layoutParams.height = layoutParams.width * height / width;
                            thumbIv.setLayoutParams(layoutParams);
                            thumbIv.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Glide calls this when the request is cleared, including by the next
                            // bind. Switching to the placeholder drops the view's reference to a
                            // bitmap that Glide may reuse.
                            thumbIv.setImageDrawable(placeholder);

                        }
                    });

            Glide.with(mContext).load(production.getUserInfo().getAvatar())
                    .placeholder(R.drawable.head_placeholder)
                    .into(headIv);

            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext, production.getUserInfo().getUid());
                }
            });

            // Only "1" shows the badge. Every other value hides it, which resets recycled rows.
            if ("1".equals(production.getUserInfo().getAuthentication())){
                renzhengIv.setVisibility(View.VISIBLE);
            }else {
                renzhengIv.setVisibility(View.GONE);
            }

            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            timeTv.setText(production.getAddTime());
            // This slot shows getPname() rather than a numeric rank.
            rankingTv.setText(production.getPname());
            pollTv.setText(production.getVoteNum() + "票");

            // The handler is attached only if a listener exists at bind time. It reports the
            // position and production captured from this bind.
            if(mClickListener!=null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(position,production);
                    }
                });
            }
        }
    }

    public void addListener(OnItemClickListener l){
        this.mClickListener = l;
    }

    public interface OnItemClickListener{
        void onItemClick(int position,Production production);
    }
}
