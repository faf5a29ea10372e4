/*
 * Shows SubscribeMenu entries as RecyclerView text items with a collapsible mode. When showAll is
 * false the list is cut to 12 cells and, if more entries exist, the last cell becomes a synthetic
 * "更多" entry. setShowAll switches modes and redraws. Clicks report the cell position to a single
 * OnItemClickListener.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.SubscribeMenu;

import java.util.List;

public class SubscribeMenuAdapter extends RecyclerView.Adapter<SubscribeMenuAdapter.SubscribeMenuViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<SubscribeMenu> mListData;

    boolean showAll = true;

    public SubscribeMenuAdapter(Context context, List<SubscribeMenu> mListData,boolean showAll) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListData = mListData;
        this.showAll=showAll;
    }

    @Override
    public SubscribeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubscribeMenuViewHolder(mInflater.inflate(R.layout.subscribe_menu_item,null));
    }

    @Override
    public void onBindViewHolder(SubscribeMenuViewHolder holder, final int position) {
        if (showAll) {
            holder.bindData(mListData.get(position));
        } else {
            // Only in collapsed mode with more than 12 entries does cell 11 become "更多": with 20
            // entries, cells 0–10 show entries 0–10 and cell 11 the placeholder; with exactly 12,
            // cell 11 shows entry 11.
            if (position == 11 && mListData.size() > 12) {
                SubscribeMenu subscribeMenu = new SubscribeMenu();
                subscribeMenu.setTile("更多");
                subscribeMenu.setSelected(false);
                holder.bindData(subscribeMenu);
            }else{
                holder.bindData(mListData.get(position));
            }
        }

        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw cell position is passed on, including 11 for the "更多" cell, so a
                    // listener can tell that case apart only by checking isShowAll and the list
                    // size.
                    mItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed count is the smaller of the size and 12; a null or empty list gives zero in
        // both modes.
        if (null != mListData && mListData.size() > 0) {
            if (showAll) {
                return mListData.size();
            } else {
                if (mListData.size() <= 12) {
                    return mListData.size();
                } else {
                    return 12;
                }
            }
        } else {
            return 0;
        }
    }

    class SubscribeMenuViewHolder extends RecyclerView.ViewHolder {

        TextView menuTv;

        public SubscribeMenuViewHolder(View itemView) {
            super(itemView);
            menuTv=itemView.findViewById(R.id.tv_menu);
        }
        public void bindData(SubscribeMenu model){
            menuTv.setText(model.getTile());

            if(model.isSelected()){
                menuTv.setSelected(true);
            }else{
                menuTv.setSelected(false);
            }
        }
    }

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is set.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (mItemClickListener == null) {
            mItemClickListener = onItemClickListener;
        }
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Changing the mode alters both the item count and what cell 11 shows, so every row is
     * rebound.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }
}
