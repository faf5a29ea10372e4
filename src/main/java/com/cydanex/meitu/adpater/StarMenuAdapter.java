/*
 * Shows StarMenuModel entries as a RecyclerView of text menu items whose selected state and text
 * colour follow each model. refreshData swaps in a new list and redraws every row. Clicks reach a
 * single OnItemClickListener, and only for items that are enabled when the tap happens.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.StarMenuModel;

import java.util.List;

public class StarMenuAdapter extends RecyclerView.Adapter<StarMenuAdapter.StarMenuModelViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<StarMenuModel> mListData;

    public StarMenuAdapter(Context context, List<StarMenuModel> mListData,boolean showAll) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListData = mListData;
    }

    /**
     * Stores the given list itself and rebinds every row, so the new contents show at once.
     */
    public void refreshData(List<StarMenuModel> mListData){
        this.mListData=mListData;
        notifyDataSetChanged();
    }

    @Override
    public StarMenuModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StarMenuModelViewHolder(mInflater.inflate(R.layout.star_menu_item,null));
    }

    @Override
    public void onBindViewHolder(StarMenuModelViewHolder holder, final int position) {
        holder.bindData(mListData.get(position));

        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enabled state is read from the current list at tap time, not at bind time,
                    // so a tap on an item disabled since binding is ignored.
                    if (mListData.get(position).isEnable()) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or an empty list both give zero items.
        if (null != mListData && mListData.size() > 0) {
            return mListData.size();
        } else {
            return 0;
        }
    }

    class StarMenuModelViewHolder extends RecyclerView.ViewHolder {

        TextView menuTv;

        public StarMenuModelViewHolder(View itemView) {
            super(itemView);
            menuTv=itemView.findViewById(R.id.tv_menu);
        }
        public void bindData(StarMenuModel model){
            menuTv.setText(model.getTile());

            if(model.isSelected()){
                menuTv.setSelected(true);
            }else{
                menuTv.setSelected(false);
            }
            // Enabled items use the btn_menu_color_selector1 state list and disabled items the
            // single colour cb; setting one on every bind keeps recycled rows from keeping the
            // wrong colour.
            if (model.isEnable()) {
                menuTv.setTextColor(mContext.getResources().getColorStateList(R.color.btn_menu_color_selector1));
            }else{
                menuTv.setTextColor(mContext.getResources().getColor(R.color.cb));
            }

        }
    }

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    /**
     * Only the first listener sticks: once one is set, later calls are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (mItemClickListener == null) {
            mItemClickListener = onItemClickListener;
        }
    }
}
