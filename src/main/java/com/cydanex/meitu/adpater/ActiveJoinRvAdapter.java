/*
 * Shows a RecyclerView list of Production entries as cards with the cover, title, author avatar,
 * nickname and badge. Unlike the other production lists, the cover comes from getCover() rather
 * than getCoverM() and is loaded straight into a MyCornerImageView at the layout's size, not
 * resized to the screen width. dontAnimate skips Glide's transition. ViewHolder.bindData fills
 * each row: a tap on the avatar opens the author's home page, and a tap on the row reaches the
 * listener set with addListener before binding.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class ActiveJoinRvAdapter extends RecyclerView.Adapter<ActiveJoinRvAdapter.ViewHolder>{

    private Context mContext;
    private List<Production> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    public ActiveJoinRvAdapter(Context context,List<Production> list){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = list;
    }

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.rv_active_join_item,null));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		holder.bindData(position,mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{

        MyCornerImageView thumbIv;
        TextView nameTv;
        MyCornerImageView headIv;
        TextView authorNameTv;
        ImageView renzhengIv;

        public ViewHolder(View itemView) {
            super(itemView);

            thumbIv = itemView.findViewById(R.id.iv);
            nameTv = itemView.findViewById(R.id.tv_name);
            headIv = itemView.findViewById(R.id.iv_head);
            authorNameTv = itemView.findViewById(R.id.tv_authorName);
            renzhengIv = itemView.findViewById(R.id.iv_renzheng);
        }

        public void bindData(final int position, final Production production){
            // The type is set on every bind, before the image load starts, so a recycled holder
            // gets the same setting each time.
            thumbIv.setType(1);
            Glide.with(mContext).load(production.getCover())
                    .placeholder(R.drawable.photo_placeholder)
                    .dontAnimate()
                    .into(thumbIv);
            Glide.with(mContext).load(production.getUserInfo().getAvatar())
                    .placeholder(R.drawable.head_placeholder)
                    .dontAnimate()
                    .into(headIv);

            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            // Only "0" hides the badge and only "1" shows it. Any other value, including null,
            // leaves the visibility the recycled row had for its previous item.
            if ("0".equals(production.getUserInfo().getAuthentication())){
                renzhengIv.setVisibility(View.GONE);
            }else if ("1".equals(production.getUserInfo().getAuthentication())){
                renzhengIv.setVisibility(View.VISIBLE);
            }

            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext, production.getUserInfo().getUid());
                }
            });

            // The handler is attached only if a listener exists when the row binds, and it reports
            // that bind's position and production.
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
