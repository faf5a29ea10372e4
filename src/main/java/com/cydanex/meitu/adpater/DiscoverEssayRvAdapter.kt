/*
 * Lists essays in a RecyclerView with cover image, view count and title, and passes taps on a row
 * to one optional callback registered through addListener.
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
import com.cydanex.meitu.model.EssayListModel
import com.cydanex.meitu.view.MyCornerImageView

class DiscoverEssayRvAdapter(val ctx: Context, val essays: List<EssayListModel>) : RecyclerView.Adapter<DiscoverEssayRvAdapter.ViewHolder>() {
    /**
     * Stays null until addListener runs, so earlier taps do nothing; each new listener replaces
     * the last.
     */
    private var mOnClickCallback: OnClickCallback? = null

    inner class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {
        val thumbIv: MyCornerImageView = contentView.findViewById(R.id.iv_thumb)
        val viewNumTv: TextView = contentView.findViewById(R.id.tv_view_num)
        val titleTv: TextView = contentView.findViewById(R.id.tv_title)
        fun bind(essay: EssayListModel) {
            thumbIv.setType(1)
            // The placeholder shows while Glide loads the cover into the recycled image view.
            Glide.with(ctx).load(essay.cover).placeholder(R.drawable.slider_placeholder).into(thumbIv)
            viewNumTv.text = essay.viewNum
            titleTv.text = essay.title
        }
    }

    interface OnClickCallback {
        fun onClick(essay: EssayListModel)
    }

    override fun getItemId(position: Int) = position.toLong()
    override fun getItemCount() = essays.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(essays[position])
        // Rebinding replaces the click handler, so a recycled row reports the essay at the
        // position it was last bound to.
        holder.itemView.setOnClickListener { mOnClickCallback?.onClick(essays[position]) }
    }

    fun addListener(listener: OnClickCallback) {
        mOnClickCallback = listener
    }

    /**
     * Inflates against the parent for correct layout params but without attaching it; RecyclerView
     * adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(ctx).inflate(
            R.layout.essay_rv_item, parent, false))
}
