package com.cydanex.meitu.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.HotPeopleActivity;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

/**
 * Feed of subscribed works. A row is chosen by what its Production carries: an ad model gives an
 * ad row, a people list gives the row of recommended photographers, anything else is a work.
 */
public class SubscribeRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemOptionClickListener {
        void gotoDetail(Production production);

        void gotoAd(AdModel adModel, int position);

        void closeAdClick(AdModel adModel, int position);
    }

    private static final int WORK = 0;
    private static final int AD = 1;
    private static final int PEOPLE = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Production> mDatas;
    private OnItemOptionClickListener mListener;

    public SubscribeRvAdapter(Context context, List<Production> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    /**
     * Read when a row is clicked, so it may be set after the adapter is attached.
     */
    public void addListener(OnItemOptionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Production production = mDatas.get(position);
        if (production.getAdModel() != null) {
            return AD;
        }
        if (production.getmPeopleList() != null) {
            return PEOPLE;
        }
        return WORK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD) {
            return new AdViewHolder(mInflater.inflate(R.layout.subscribe_ad_item, parent, false));
        }
        if (viewType == PEOPLE) {
            return new PeopleViewHolder(mInflater.inflate(R.layout.remen_people_layout, parent, false));
        }
        return new WorkViewHolder(mInflater.inflate(R.layout.subscribe_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Production production = mDatas.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindData(production.getAdModel());
        } else if (holder instanceof PeopleViewHolder) {
            ((PeopleViewHolder) holder).bindData(production.getmPeopleList());
        } else {
            ((WorkViewHolder) holder).bindData(production);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Author, cover and title of one work; a tap opens the work.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {
        MyCornerImageView headIv;
        TextView nameTv;
        ImageView coverIv;
        ImageView logoIv;
        TextView titleTv;
        TextView numTv;

        WorkViewHolder(View itemView) {
            super(itemView);
            headIv = itemView.findViewById(R.id.iv_head);
            nameTv = itemView.findViewById(R.id.tv_name);
            coverIv = itemView.findViewById(R.id.iv);
            logoIv = itemView.findViewById(R.id.iv_active_logo);
            titleTv = itemView.findViewById(R.id.tv_title);
            numTv = itemView.findViewById(R.id.tv_num);
        }

        void bindData(final Production production) {
            if (production.getUserInfo() != null) {
                Glide.with(mContext).load(production.getUserInfo().getAvatar())
                        .placeholder(R.drawable.head_placeholder).into(headIv);
                nameTv.setText(production.getUserInfo().getNickname());
            } else {
                Glide.with(mContext).load((String) null)
                        .placeholder(R.drawable.head_placeholder).into(headIv);
                nameTv.setText("");
            }
            Glide.with(mContext).load(production.getCover())
                    .placeholder(R.drawable.photo_placeholder).into(coverIv);
            // A recycled row may still show the corner mark of an earlier work.
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())) {
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(production.getAppWorkCornerMark()).into(logoIv);
            } else {
                logoIv.setVisibility(View.GONE);
            }
            titleTv.setText(production.getTitle());
            numTv.setText(production.getViewNum());
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.gotoDetail(production);
                }
            });
        }
    }

    /**
     * Ad image and title with a close button. Both report the row's current position, so the
     * host can remove the row.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adIv;
        TextView titleTv;
        TextView closeTv;

        AdViewHolder(View itemView) {
            super(itemView);
            adIv = itemView.findViewById(R.id.iv_ad);
            titleTv = itemView.findViewById(R.id.tv_title);
            closeTv = itemView.findViewById(R.id.tv_close);
        }

        void bindData(final AdModel adModel) {
            Glide.with(mContext).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);
            titleTv.setText(adModel.getTitle());
            adIv.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.gotoAd(adModel, getBindingAdapterPosition());
                }
            });
            closeTv.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.closeAdClick(adModel, getBindingAdapterPosition());
                }
            });
        }
    }

    /**
     * Horizontal strip of recommended photographers; "more" opens the full list.
     */
    class PeopleViewHolder extends RecyclerView.ViewHolder {
        RecyclerView peopleRv;
        View moreTv;

        PeopleViewHolder(View itemView) {
            super(itemView);
            peopleRv = itemView.findViewById(R.id.rv_people);
            moreTv = itemView.findViewById(R.id.tv_more);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            peopleRv.setLayoutManager(layoutManager);
        }

        void bindData(List<User> users) {
            peopleRv.setAdapter(new PeopleRvAdapter(mContext, users));
            moreTv.setOnClickListener(v -> HotPeopleActivity.show(mContext));
        }
    }
}
