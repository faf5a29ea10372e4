/*
 * Shows a list of Production covers with one optional banner ad placed in the fifth row.
 * getItemCount and getItemViewType decide whether the ad row exists. onCreateViewHolder inflates
 * the ad layout or the product layout according to that type. onBindViewHolder shifts the data
 * index by one past the ad, so no product is skipped or repeated. ViewHolder and AdViewHolder both
 * read the adapter's mContext and mListener, so addListener has to run before rows are bound for
 * their clicks to be wired.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class CategorySimpleListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating and for Glide; AdViewHolder casts it to Activity, so it has to be an
     * Activity whenever an ad row is shown.
     */
    private Context mContext;
    private List<Production> mDatas;
    private OnItemClickListener mListener;
    /**
     * When null there is no ad row, and every position maps straight to the same index in mDatas.
     */
    private AdModel adModel;

    public CategorySimpleListRvAdapter(Context mContext, List<Production> mDatas, AdModel adModel) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.adModel = adModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes only from getItemViewType, for position 4 when an ad is present.
        if (1 == viewType) {
            return new AdViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_ad_rv, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_product_rv_item_simple, parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (adModel == null) {
            ((ViewHolder) holder).bindData(position, mDatas.get(position));
        } else {
            // With an ad and, say, 10 products there are 11 rows: rows 0-3 show products 0-3, row
            // 4 shows the ad, and row 7 shows product 6.
            if (position < 4) {
                ((ViewHolder) holder).bindData(position, mDatas.get(position));
            } else if (position == 4) {
                ((AdViewHolder) holder).bindData(position, adModel);
            } else {
                ((ViewHolder) holder).bindData(position, mDatas.get(position - 1));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are only row positions, so they move when rows shift and do not stay with a product.
        return position;
    }

    public void addListener(OnItemClickListener listener) {
        // Only rows bound after this call get item click handlers; a row bound while the listener
        // is null gets no new handler.
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // the ad sits at position 4, so it is only counted once four items precede it
        if (adModel != null && mDatas.size() >= 4) {
            // With exactly four products and an ad there are 5 rows, and the ad is the last one.
            return mDatas.size() + 1;
        }
        return mDatas.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Position 4 is the ad only when getItemCount counted it, which needs at least four
        // products; with fewer products, position 4 never exists.
        if (adModel != null && 4 == position) {
            return 1;
        }
        return 0;
    }
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_collection;
        MyCornerImageView thumbIv;
        MyCornerImageView headIv;
        ImageView logoIv,renzhengIv;
        TextView nameTv, authorNameTv, numTv;

        public ViewHolder(View itemView) {

            super(itemView);
            thumbIv = itemView.findViewById(R.id.iv);
            logoIv = itemView.findViewById(R.id.iv_active_logo);
            nameTv = itemView.findViewById(R.id.tv_name);
            headIv = itemView.findViewById(R.id.iv_head);
            authorNameTv = itemView.findViewById(R.id.tv_authorName);
            numTv = itemView.findViewById(R.id.tv_collectionNum);
            renzhengIv =itemView.findViewById(R.id.iv_renzheng);
            iv_collection=itemView.findViewById(R.id.iv_collection);

        }

        public void bindData(final int position, final Production production){
            thumbIv.setType(1);
            thumbIv.setRoundRadius(0);
            Glide.with(mContext).load(production.getCover()).placeholder(R.drawable.photo_placeholder).dontAnimate().into(thumbIv);
            // The corner badge is shown for a non-empty mark URL and hidden otherwise, so a
            // recycled row does not keep another product's badge.
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())){
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(production.getAppWorkCornerMark()).into(logoIv);
            }else{
                logoIv.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(production.getUserInfo().getAvatar()).placeholder(R.drawable.head_placeholder).dontAnimate().into(headIv);

            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            numTv.setText(production.getViewNum());

            // Values other than "0" and "1" leave the icon as it was, and the block at the end of
            // this method hides it in every case.
            if(("0").equals(production.getUserInfo().getAuthentication())) {
                renzhengIv.setVisibility(View.GONE);
            }else if(("1").equals(production.getUserInfo().getAuthentication())) {
                renzhengIv.setVisibility(View.VISIBLE);
            }

            // Each bind sets a new avatar listener, so a recycled row opens the home page of its
            // current author.
            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext,production.getUserInfo().getUid());
                }
            });

            // The position passed is the adapter row, which counts the ad, so for rows after the
            // ad it is one more than the index into mDatas.
            if (mListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(position);
                    }
                });
            }
            {
                //新的ui隐藏，只要图片
                headIv.setVisibility(View.GONE);
                nameTv.setVisibility(View.GONE);
                // This block runs after everything above on every bind, so its settings win: the
                // author name becomes a 15sp black label, and the verification icon stays hidden
                // whatever the authentication value.
                authorNameTv.setTextSize(15f);
                authorNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
                renzhengIv.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holds the single banner image of the ad row.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{
        ImageView adIv;

        AdViewHolder(View view) {
            super(view);
            adIv = view.findViewById(R.id.iv_ad);
        }
        public void bindData(final int position, final AdModel adModel){
            //广告图高度计算
            int padding = 0;
            // The cast needs the parent of iv_ad in layout_ad_rv to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adIv.getLayoutParams();
            // The height is 200/750 of the screen width; a 1080 px wide screen gives 1080*200/750
            // = 288 px, and multiplying before dividing keeps the integer result exact.
            int height = (PublicTools.getScreenWidth((Activity) mContext) - padding) * 200 / 750;
            layoutParams.height = height;

            Glide.with(mContext).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);
            if (mListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is only ever bound at row 4, so this reports position 4.
                        mListener.onItemClick(position);
                    }
                });
            }
        }
    }
}
