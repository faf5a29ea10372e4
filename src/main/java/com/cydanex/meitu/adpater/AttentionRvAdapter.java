package com.cydanex.meitu.adpater;

import android.content.Context;

import com.cydanex.meitu.model.Production;

import java.util.List;

/**
 * Feed of works by followed users, with ads among them. Its rows are the work and ad rows of the
 * subscribe feed.
 */
public class AttentionRvAdapter extends SubscribeRvAdapter {

    public interface OnItemOptionClickListener extends SubscribeRvAdapter.OnItemOptionClickListener {
    }

    public AttentionRvAdapter(Context context, List<Production> datas) {
        super(context, datas);
    }
}
