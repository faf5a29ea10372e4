/*
 * Shows productions as RecyclerView rows, each with a cover image and a title. onCreateViewHolder
 * inflates a row and onBindViewHolder fills it through ViewHolder.bind. It also sets a click
 * handler that passes the row's production to the callback stored by addListener. With no callback
 * set, clicks are ignored.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.view.MyCornerImageView

class DiscoverSampleRvAdapterNew(
        val ctx: Context,
        essays: List<Production>
) : RecyclerView.Adapter<DiscoverSampleRvAdapterNew.ViewHolder>() {
    val essays: List<Production>

    init {
        // The list reference is kept as given, so later changes to the caller's list show up in
        // this adapter.
        this.essays = essays
    }

    override fun getItemCount(): Int {
        return essays.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(essays[position])
        // The listener is replaced on each bind, and it reports the item at the position this row
        // was bound to.
        holder.itemView.setOnClickListener {
            mOnClickCallback?.onClick(essays[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.sample_rv_item_new, parent, false)
        return ViewHolder(view)
    }

    /**
     * Ids are positions, so they identify slots, not productions.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {

        val thumbIv: MyCornerImageView = contentView.findViewById(R.id.iv_thumb)
        val tvName: TextView = contentView.findViewById(R.id.tv_name)

        fun bind(essay: Production) {
            // corner style of the cover image
            thumbIv.type = 1
            // The placeholder image shows until Glide finishes loading the cover.
            Glide.with(ctx).load(essay.getCover()).placeholder(R.drawable.slider_placeholder).into(thumbIv)
            tvName.text = essay.title
        }
    }

    private var mOnClickCallback: OnClickCallback? = null
    /**
     * A second call replaces the stored callback and does not add to it.
     */
    fun addListener(listener: OnClickCallback) {
        this.mOnClickCallback = listener
    }

    interface OnClickCallback {
        fun onClick(essay: Production)
    }
}
