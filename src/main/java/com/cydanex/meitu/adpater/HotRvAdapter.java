/*
 * Shows a mixed feed of Production items in a RecyclerView using three row kinds chosen from each
 * item's cover. Rows with an empty cover use a layout that shows no item data, rows whose cover is
 * "adv" show the item's AdModel as an ad, and all other rows show the cover image.
 * onCreateViewHolder picks the holder for the type and onBindViewHolder works out the same type
 * again to cast and bind it. Each holder forwards taps to the OnItemClickListener set through
 * addListener, passing the position captured at bind time.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.PublicTools;

import java.util.List;

public class HotRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both fields belong to this adapter instance; the constructor and addListener set them for
     * this adapter only.
     */
    private OnItemClickListener mClickListener;
    private Context mContext;
    private List<Production> mDatas;
    private LayoutInflater mInflater;

    /**
     * Gets taps from the rows: onItemClick from image rows with the item, and from empty-cover
     * rows with -1 and null; gotoAd and closeAdClick come from ad rows.
     */
    public interface OnItemClickListener {
        void closeAdClick(AdModel adModel, int i);

        void gotoAd(AdModel adModel, int i);

        void onItemClick(int i, Production production);
    }

    public HotRvAdapter(Context context, List<Production> list) {
        mContext = context;
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The type comes only from the cover string: "" or null gives 0, "adv" gives 2, and any other
     * value, such as an image URL, gives 1.
     */
    public int getItemViewType(int i) {
        Production production = this.mDatas.get(i);
        if (!TextUtils.isEmpty(production.getCover())) {
            return "adv".equals(production.getCover()) ? 2 : 1;
        }
        return 0;
    }

    public void addListener(OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // getItemViewType only returns 0, 1 or 2, so the null return is never reached for this
        // adapter's own types.
        if (i == 0) {
            return new TimeViewHolder(this.mInflater.inflate(R.layout.hot_rv_time_item_new, viewGroup, false));
        }
        if (i == 1) {
            return new ImgViewHolder(this.mInflater.inflate(R.layout.hot_rv_item, viewGroup, false));
        }
        if (i != 2) {
            return null;
        }
        return new AdvViewHolder(this.mInflater.inflate(R.layout.subscribe_ad_item_hot, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The type is worked out again from the data, so each cast below matches the holder that
        // onCreateViewHolder made for the same type.
        int itemViewType = getItemViewType(i);
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                if (itemViewType == 2) {
                    ((AdvViewHolder) viewHolder).bindData(i, this.mDatas.get(i).getAdModel());
                }
            } else {
                ((ImgViewHolder) viewHolder).bindData(i, this.mDatas.get(i));
            }
        } else {
            ((TimeViewHolder) viewHolder).bindData(this.mDatas.get(i));
        }
    }

    public int getItemCount() {
        // mDatas must not be null, because its size is read with no check.
        return this.mDatas.size();
    }

    private class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView logoIv;

        ImgViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.iv);
            this.logoIv = view.findViewById(R.id.iv_active_logo);
        }

        /**
         * Holders are recycled, so the corner mark is set to visible or gone on every bind to
         * clear any state left from the last item.
         */
        public void bindData(final int i, final Production production) {
            Glide.with(HotRvAdapter.this.mContext).load(production.getCover()).placeholder(R.drawable.photo_placeholder).into(this.imageView);
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())) {
                this.logoIv.setVisibility(View.VISIBLE);
                Glide.with(HotRvAdapter.this.mContext).load(production.getAppWorkCornerMark()).into(this.logoIv);
            } else {
                this.logoIv.setVisibility(View.GONE);
            }
            // A listener is attached only if one was set before binding; rows bound before
            // addListener stay without a click listener until they are bound again.
            if (HotRvAdapter.this.mClickListener != null) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (HotRvAdapter.this.mClickListener != null) {
                            HotRvAdapter.this.mClickListener.onItemClick(i, production);
                        }
                    }
                });
            }
        }
    }

    private class TimeViewHolder extends RecyclerView.ViewHolder {
        TimeViewHolder(View view) {
            super(view);
        }

        public void bindData(final Production production) {
            if (HotRvAdapter.this.mClickListener != null) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (HotRvAdapter.this.mClickListener != null) {
                            // These rows send -1 and a null item so the listener can tell them
                            // apart from image rows.
                            HotRvAdapter.this.mClickListener.onItemClick(-1, null);
                        }
                    }
                });
            }
        }
    }

    private class AdvViewHolder extends RecyclerView.ViewHolder {
        ImageView advIv;
        TextView closeTv;
        View divLine;
        ImageView imgClose;
        RelativeLayout mRlImg;
        TextView titleTv;

        AdvViewHolder(View view) {
            super(view);
            this.advIv = view.findViewById(R.id.iv_ad);
            this.titleTv = view.findViewById(R.id.tv_title);
            this.closeTv = view.findViewById(R.id.tv_close);
            this.mRlImg = view.findViewById(R.id.iv_rel);
            this.imgClose = view.findViewById(R.id.close_img);
            this.divLine = view.findViewById(R.id.div_line);
        }

        public void bindData(final int i, final AdModel adModel) {
            // The divider is hidden on every ad row in this list.
            this.divLine.setVisibility(View.GONE);
            // Sets the image height to 220/750 of the screen width, for example 1080 * 220 / 750 =
            // 316 with integer division; mContext must be an Activity and mRlImg's parent must be
            // a LinearLayout for these casts to work.
            int screenWidth = (PublicTools.getScreenWidth((Activity) HotRvAdapter.this.mContext) * 220) / 750;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mRlImg.getLayoutParams();
            layoutParams.height = screenWidth;
            this.mRlImg.setLayoutParams(layoutParams);
            Glide.with(HotRvAdapter.this.mContext).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(this.advIv);
            // Both the close icon and the close text send the same closeAdClick with the ad and
            // its bound position.
            this.imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (HotRvAdapter.this.mClickListener != null) {
                        HotRvAdapter.this.mClickListener.closeAdClick(adModel, i);
                    }
                }
            });
            this.closeTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (HotRvAdapter.this.mClickListener != null) {
                        HotRvAdapter.this.mClickListener.closeAdClick(adModel, i);
                    }
                }
            });
            // Tapping the ad image calls gotoAd and does not go through onItemClick.
            this.advIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (HotRvAdapter.this.mClickListener != null) {
                        HotRvAdapter.this.mClickListener.gotoAd(adModel, i);
                    }
                }
            });
        }
    }
}
