/*
 * Lists hot search keywords in a RecyclerView and runs a search for the keyword when one is
 * tapped. Each row gets one string from the list in onBindViewHolder, and the holder sets that
 * text and a click listener. The click casts the adapter's context to SearchActivity and calls its
 * search method, so the adapter must be created with a SearchActivity.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.SearchActivity;

import java.util.List;

public class HotSearchRvAdapter extends RecyclerView.Adapter<HotSearchRvAdapter.ViewHolder> {
    Context mContext;
    List<String> mHotKeys;
    LayoutInflater mInflater;

    public HotSearchRvAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mHotKeys = list;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout_ attributes on the item's root in XML are not
        // applied.
        return new ViewHolder(this.mInflater.inflate(R.layout.hotsearch_rv_item, (ViewGroup) null));
    }

    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.bindData(this.mHotKeys.get(i));
    }

    public int getItemCount() {
        // The keyword list must not be null, because its size is read with no check.
        return this.mHotKeys.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ViewHolder(View view) {
            super(view);
            this.titleTv = view.findViewById(R.id.tv_hotSearch);
        }

        public void bindData(final String str) {
            this.titleTv.setText(str);
            // The keyword is captured at bind time; with a context that is not a SearchActivity
            // the click throws ClassCastException.
            this.titleTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((SearchActivity) HotSearchRvAdapter.this.mContext).search(str);
                }
            });
        }
    }
}
