/*
 * Shows activity cover images in a RecyclerView, one per item, and passes taps to a single
 * optional callback set through addListener.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.Active
import com.cydanex.meitu.view.MyCornerImageView

class DiscoverActiveRvAdapterNew(val ctx: Context, val essays: List<Active>) : RecyclerView.Adapter<DiscoverActiveRvAdapterNew.ViewHolder>() {
    /**
     * Null until addListener is called, so taps before then are ignored; a later call replaces the
     * earlier listener.
     */
    private var mOnClickCallback: OnClickCallback? = null

    inner class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {
        val thumbIv: MyCornerImageView = contentView.findViewById(R.id.iv_thumb)
        fun bind(essay: Active) {
            thumbIv.setType(1)
            Glide.with(ctx).load(essay.appCover).placeholder(R.drawable.slider_placeholder).into(thumbIv)
        }
    }

    interface OnClickCallback {
        fun onClick(essay: Active)
    }

    override fun getItemId(position: Int) = position.toLong()
    override fun getItemCount() = essays.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(essays[position])
        // The click handler is set on every bind and captures this bind's position, so it reports
        // the item bound here.
        holder.itemView.setOnClickListener { mOnClickCallback?.onClick(essays[position]) }
    }

    fun addListener(listener: OnClickCallback) {
        mOnClickCallback = listener
    }

    /**
     * Inflates against the parent without attaching it; RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(ctx).inflate(
            R.layout.active_rv_item_new, parent, false))
}
