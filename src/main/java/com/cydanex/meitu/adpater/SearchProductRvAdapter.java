/*
 * Binds Production search results to RecyclerView cards showing cover, optional corner badge,
 * title, author avatar and nickname, view count and a verification mark. Each ViewHolder fills
 * itself in bindData. Avatar taps open the author's MyHomePageActivity, and card taps go to the
 * OnItemClickListener registered through addListener. The list must be non-null, since
 * getItemCount and onBindViewHolder read it without a check.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.text.TextUtils;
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

public class SearchProductRvAdapter extends RecyclerView.Adapter<SearchProductRvAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Production> mDatas;
    private OnItemClickListener mClickListener;

    public SearchProductRvAdapter(Context context, List<Production> data) {
        this.mContext = context;
        this.mDatas = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the item layout's parameters
        // while leaving attachment to RecyclerView.
        return new ViewHolder(mInflater.inflate(R.layout.search_product_rv_item, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(position,mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position,Production p);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addListener(OnItemClickListener itemListener) {
        this.mClickListener = itemListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        MyCornerImageView thumbIv;
        ImageView logoIv;
        TextView nameTv;

        MyCornerImageView headIv;
        TextView authorNameTv;
        TextView numTv;
        ImageView renzhengIv;

        public ViewHolder(View view) {
            super(view);
            thumbIv = view.findViewById(R.id.iv);
            logoIv = view.findViewById(R.id.iv_active_logo);
            nameTv = view.findViewById(R.id.tv_name);
            headIv = view.findViewById(R.id.iv_head);
            authorNameTv = view.findViewById(R.id.tv_authorName);
            numTv = view.findViewById(R.id.tv_collectionNum);
            renzhengIv = view.findViewById(R.id.iv_renzheng);
        }


        public void bindData(int position,Production p){
            // 缩略图
            thumbIv.setType(1);
            Glide.with(mContext).load(p.getCover()).
                    placeholder(R.drawable.photo_placeholder).
                    into(thumbIv);

            // 角标
            if (!TextUtils.isEmpty(p.getAppWorkCornerMark())) {
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(p.getAppWorkCornerMark()).into(logoIv);
            } else {
                logoIv.setVisibility(View.GONE);
            }

            // 用户头像
            Glide.with(mContext).asBitmap().load(p.getUserInfo().getAvatar())
                    .placeholder(R.drawable.head_placeholder).into(headIv);

            // 标题
            nameTv.setText(p.getTitle());
            // 摄影师
            authorNameTv.setText(p.getUserInfo().getNickname());
            // 浏览数量
            numTv.setText(p.getViewNum());

            // The mark shows only for the exact string "1"; null or any other value hides it.
            if ("1".equals(p.getUserInfo().getAuthentication())) {
                renzhengIv.setVisibility(View.VISIBLE);
            } else {
                renzhengIv.setVisibility(View.GONE);
            }

            // Rebound on every bind so a recycled avatar opens the profile of the current work's
            // author.
            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext, p.getUserInfo().getUid());
                }
            });

            // Card clicks are wired only if a listener was added before this bind; cards bound
            // earlier get one only when rebound. The callback gets the position and Production
            // captured at bind time.
            if (mClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(position,p);
                    }
                });
            }
        }
    }


    /**
     * The position doubles as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
