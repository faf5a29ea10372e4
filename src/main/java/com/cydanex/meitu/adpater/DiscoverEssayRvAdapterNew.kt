/*
 * Shows essays as RecyclerView rows, each with an avatar, view count, title, author name, a badge
 * and a divider. onCreateViewHolder inflates a row, and onBindViewHolder fills it through
 * ViewHolder.bind and sets a click handler that passes the row's essay to the callback stored by
 * addListener. Until addListener is called, clicks do nothing.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.EssayListModel
import com.cydanex.meitu.view.MyCornerImageView

class DiscoverEssayRvAdapterNew(
        val ctx: Context,
        val essays: List<EssayListModel>
) : RecyclerView.Adapter<DiscoverEssayRvAdapterNew.ViewHolder>() {

    override fun getItemCount(): Int {
        return essays.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(essays[position], position)
        // The listener is set again on each bind, so a recycled row reports the essay at the
        // position it was last bound to.
        holder.itemView.setOnClickListener {
            mOnClickCallback?.onClick(essays[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.essay_rv_item_new, parent, false)
        return ViewHolder(view)
    }

    /**
     * The id is just the index, so row 3 has id 3 whatever essay it shows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * It is inner so that bind can use the adapter's ctx and essays list.
     */
    inner class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {

        val headIv: MyCornerImageView = contentView.findViewById(R.id.user_img)
        val viewNumTv: TextView = contentView.findViewById(R.id.tv_view_num)
        val titleTv: TextView = contentView.findViewById(R.id.tv_title)
        val userTv: TextView = contentView.findViewById(R.id.tv_user_name)
        val renzhengIv: ImageView = contentView.findViewById(R.id.iv_renzheng)
        val divLine:View=contentView.findViewById(R.id.div_line)

        fun bind(essay: EssayListModel, position: Int) {
            // corner style of the avatar image
            headIv.type = 0
            Glide.with(ctx).load(essay.avatar).placeholder(R.drawable.head_placeholder).into(headIv)
            viewNumTv.text = essay.viewNum
            titleTv.text = essay.title
            userTv.text = essay.nickname
            // The badge shows only when authentication is exactly "1". Any other value, including
            // null, hides it.
            renzhengIv.visibility = if ("1" == essay.authentication) View.VISIBLE else View.GONE
            // This hides the divider under the last row. With 5 essays, position 4 has no divider
            // and positions 0 to 3 show one.
            divLine.visibility=if(essays==null||essays.size==0||position==essays.size-1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Only one callback is kept, so a later addListener call replaces the earlier one.
     */
    private var mOnClickCallback: OnClickCallback? = null
    fun addListener(listener: OnClickCallback) {
        this.mOnClickCallback = listener
    }

    interface OnClickCallback {
        fun onClick(essay: EssayListModel)
    }
}
