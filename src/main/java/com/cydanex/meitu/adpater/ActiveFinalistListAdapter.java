/*
 * Shows a RecyclerView list of Production entries, each with a cover scaled to screen width, the
 * author's avatar, name and badge, title, time, rank and vote count. The constructor parses two
 * colour strings once, and every ViewHolder uses them to style its vote button with a rounded
 * background. onBindViewHolder hands each item to ViewHolder.bindData, which fills the views. The
 * vote area is shown only when activeStep is 3, and only then does a tap on the vote button reach
 * the listener set through setOnItemVoteClickListener. Listeners must be set before rows bind,
 * because the click handlers are attached during binding.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class ActiveFinalistListAdapter extends RecyclerView.Adapter<ActiveFinalistListAdapter.ViewHolder>{

    private Context mContext;
    private List<Production> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    /**
     * Receives the adapter position when the vote button is tapped. Unlike the item listener it is
     * package-private, and it is read at bind time.
     */
    OnItemVoteClickListener mVoteClickListener;
    /**
     * Compared with 3 in two places: it decides both whether the vote area is visible and whether
     * the vote button gets a click handler.
     */
    int activeStep;
    /**
     * Both colours are kept as packed ARGB ints parsed once in the constructor, so each ViewHolder
     * can apply them without parsing again.
     */
    int bgColor;
    int titleColor;

    public ActiveFinalistListAdapter(Context context, List<Production> list, int activeStep,String bgColor,String titleColor){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = list;
        this.activeStep = activeStep;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails when the adapter is built rather than when rows appear.
        this.bgColor = Color.parseColor(bgColor);
        this.titleColor = Color.parseColor(titleColor);
    }

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.rv_active_finalist_item,null));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		holder.bindData(position,mDatas.get(position));
        // The handler is set only when both conditions hold at bind time, so a listener registered
        // later affects only rows bound after it. The handler captures the position passed to this
        // bind.
        if (activeStep ==3 && mVoteClickListener != null){
            holder.voteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVoteClickListener.onItemClick(position);
                }
            });
        }
	}

	@Override
	public int getItemCount() {
		// There is no null check here, so the list given to the constructor must be non-null.
		return mDatas.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbIv;
        MyCornerImageView headIv;
        ImageView renzhengIv;
        TextView nameTv;
        TextView authorNameTv;
        TextView timeTv;
        TextView rankingTv;
        TextView pollTv;
        TextView voteTv;
        FrameLayout voteLayout;
        /**
         * Holds this holder's custom-target cover request so the next bind of the recycled holder
         * can cancel it.
         */
        CustomTarget<Bitmap> coverTarget;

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
            voteTv = itemView.findViewById(R.id.tv_vote_btn);
            voteLayout = itemView.findViewById(R.id.layout_vote);

            // Styling is done once per holder, not per bind, because the colours and the 17dp
            // corner radius are the same for every row.
            voteTv.setTextColor(titleColor);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(PublicTools.dip2px(mContext, 17.0f));
            gd.setColor(bgColor);
            voteTv.setBackground(gd);
        }

        public void bindData(final int position, final Production production){
            // Cancelling the previous request first keeps a slow load for an earlier item from
            // resizing this recycled row after it has been rebound.
            if (coverTarget != null) {
                Glide.with(mContext).clear(coverTarget);
            }
            coverTarget = Glide.with(mContext).asBitmap()
                    .load(production.getCoverM())
                    .placeholder(R.drawable.photo_placeholder)
                   .into(new CustomTarget<Bitmap>() {
                       @Override
                       public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                           // Sizes the thumbnail to the full screen width while keeping the
                           // bitmap's aspect ratio. On a 1080px-wide screen an 800x600 cover gives
                           // 1080 * 600 / 800 = 810px. The context must be an Activity and the
                           // thumbnail's parent a LinearLayout, because both are cast here.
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

                       }
                   });

            Glide.with(mContext).asBitmap()
                    .load(production.getCoverM())
                    .placeholder(R.drawable.photo_placeholder)
                    .into(thumbIv);

            // getUserInfo() must be non-null for every production, since it is dereferenced here
            // and again for the uid, the badge and the nickname.
            Glide.with(mContext).load(production.getUserInfo().getAvatar())
                    .placeholder(R.drawable.head_placeholder)
                    .into(headIv);

            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext, production.getUserInfo().getUid());
                }
            });

            // Only the exact string "1" shows the badge. Any other value, including null, hides
            // it, so a recycled row never keeps a stale badge.
            if ("1".equals(production.getUserInfo().getAuthentication())){
                renzhengIv.setVisibility(View.VISIBLE);
            }else {
                renzhengIv.setVisibility(View.GONE);
            }

            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            timeTv.setText(production.getAddTime());
            // Rank and vote count are joined with a fixed label prefix and a fixed suffix.
            rankingTv.setText("排名:" + production.getRank());
            pollTv.setText(production.getVoteNum() + "票");
            // Visibility is set on both branches so that a recycled row is reset. This uses the
            // same stage check as onBindViewHolder.
            if (activeStep ==3){
                voteLayout.setVisibility(View.VISIBLE);
            }else {
                voteLayout.setVisibility(View.GONE);
            }

            // The handler is attached only if a listener exists at bind time, and it reports the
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

    /**
     * Must be called before rows bind, because onBindViewHolder reads the listener only while
     * binding.
     */
    public void setOnItemVoteClickListener(OnItemVoteClickListener l){
        this.mVoteClickListener = l;
    }

    public void addListener(OnItemClickListener l){
        this.mClickListener = l;
    }

    public interface OnItemClickListener{
        void onItemClick(int position,Production production);
    }
    public interface OnItemVoteClickListener{
        void onItemClick(int position);
    }
}
