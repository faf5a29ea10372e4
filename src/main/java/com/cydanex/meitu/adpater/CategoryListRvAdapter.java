/*
 * Lists products in a RecyclerView and, when an AdModel is given, inserts one banner row at
 * position 4. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder share that
 * rule: the view type picks the ad layout for row 4, and binding maps each later row back to
 * product index row - 1. Product rows load the cover, corner mark and author avatar through Glide,
 * and a tap on the avatar opens the author's home page. Both row kinds report taps to an optional
 * OnItemClickListener with the row position.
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

public class CategoryListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Production> mDatas;
    private OnItemClickListener mListener;
    private AdModel adModel;


    public CategoryListRvAdapter(Context context, List<Production> listData, AdModel adModel){
        this.mContext = context;
        this.mDatas = listData;
        this.adModel = adModel;

    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

       // View type 1 comes only from getItemViewType, for the ad row.
       if (1 == viewType) {
           return new AdViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_ad_rv, parent, false));
       }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_product_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Without an ad, rows and list indices match one to one.
        if (adModel == null) {
            ((ViewHolder)holder).bindData(position,mDatas.get(position));
        } else {

            // The ad occupies position 4, so later items are shifted by one
            if (position < 4) {
                ((ViewHolder)holder).bindData(position,mDatas.get(position));
            } else if (position == 4) {
                ((AdViewHolder)holder).bindData(position, adModel);
            } else {
                ((ViewHolder)holder).bindData(position,mDatas.get(position-1));
            }

        }



    }

    /**
     * Only rows bound after this call get the item click handler, so the listener should be set
     * before the list is shown or be followed by a refresh.
     */
    public void addListener(OnItemClickListener listener){
        this.mListener = listener;
    }


    @Override
    public long getItemId(int position)
    {
        return position;
    }



    @Override
    public int getItemCount() {

        // The ad adds one row. Example: 10 products give 11 rows, with product 4 at row 5. With 3
        // products, the count is 3 and row 4 never exists, so the ad is not shown.
        if (adModel != null && mDatas.size() >= 4) {
            return mDatas.size() + 1;
        } else {
            return mDatas.size();
        }

    }


    @Override
    public int getItemViewType(int position) {

        // Returns the ad type for row 4 whenever an ad exists. getItemCount makes that row exist
        // only when there are at least 4 products; for example, 4 products give 5 rows with the ad
        // last.
        if (adModel != null && 4 == position)
            return 1;

        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        MyCornerImageView thumbIv;
        ImageView logoIv;
        TextView nameTv;
        MyCornerImageView headIv;
        TextView authorNameTv;
        TextView numTv;
        ImageView renzhengIv;

        public ViewHolder(View convertView) {
            super(convertView);

            thumbIv = convertView.findViewById(R.id.iv);
            logoIv = convertView.findViewById(R.id.iv_active_logo);
            nameTv = convertView.findViewById(R.id.tv_name);
            headIv = convertView.findViewById(R.id.iv_head);
            authorNameTv =  convertView.findViewById(R.id.tv_authorName);
            numTv =  convertView.findViewById(R.id.tv_collectionNum);
            renzhengIv = convertView.findViewById(R.id.iv_renzheng);

        }

        public void bindData(int position, final Production production) {
            thumbIv.setType(1);
            Glide.with(mContext).load(production.getCover()).placeholder(R.drawable.photo_placeholder).dontAnimate().into(thumbIv);

            // The corner mark is hidden when its URL is null or empty, so a recycled row does not
            // keep the previous product's badge.
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())) {
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(production.getAppWorkCornerMark()).into(logoIv);
            } else {
                logoIv.setVisibility(View.GONE);
            }

            Glide.with(mContext).load(production.getUserInfo().getAvatar()).placeholder(R.drawable.head_placeholder).dontAnimate().into(headIv);

            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            numTv.setText(production.getViewNum());

            // Only "0" and "1" change the badge; any other value leaves the visibility from the
            // row's previous binding.
            if ("0".equals(production.getUserInfo().getAuthentication())) {
                renzhengIv.setVisibility(View.GONE);
            } else if ("1".equals(production.getUserInfo().getAuthentication())) {
                renzhengIv.setVisibility(View.VISIBLE);
            }

            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext,production.getUserInfo().getUid());
                }
            });

            // The reported position is the adapter row with the ad included, so a listener must
            // subtract one for rows after 4 to reach the product.
            if (mListener != null)
            {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(position);
                    }
                });
            }
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {


        ImageView adIv;

        AdViewHolder(View convertView) {
            super(convertView);
            adIv = convertView.findViewById(R.id.iv_ad);
        }

        /**
         * The banner height follows the screen width: a 1080 px wide screen gives 1080 * 200 / 750
         * = 288 px, using integer division. The layout params are changed in place, which requires
         * the image's parent to be a FrameLayout and the context to be an Activity.
         */
        public void bindData(int position, final AdModel adModel) {
            // Banner keeps a 750:200 aspect ratio
            int height = PublicTools.getScreenWidth((Activity) mContext) * 200 / 750;
            ((FrameLayout.LayoutParams) adIv.getLayoutParams()).height = height;

            Glide.with(mContext).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);

            // Passes the row position as well, so the listener can tell that a tap on row 4 is the
            // ad.
            if (mListener != null)
            {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(position);
                    }
                });
            }

        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

}
