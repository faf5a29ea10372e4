/*
 * RecyclerView adapter for collected productions. Each row shows a cover, an optional corner-mark
 * image, the title, the author's avatar and nickname, and a verification icon. Clicks go to a
 * single OnClickCallback set through addListener: a tap on the row calls onClick, and a tap on the
 * avatar calls headClick. Until a callback is set, both taps do nothing.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.view.MyCornerImageView

class CollectProductRvAdapter(val ctx: Context, val productions: List<Production>) : RecyclerView.Adapter<CollectProductRvAdapter.ViewHolder>() {

    /**
     * Holds one listener at a time. Calling addListener again replaces the earlier one.
     */
    private var mOnClickCallback: OnClickCallback? = null

    override fun getItemCount(): Int = productions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(productions[position])
        // The click looks up the production by the position captured when this holder was bound.
        holder.itemView.setOnClickListener{
            mOnClickCallback?.onClick(productions[position])
        }
    }

    fun addListener(listener: OnClickCallback) {
        this.mOnClickCallback = listener
    }

    interface OnClickCallback {
        fun onClick(production: Production)
        fun headClick(production: Production)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.collect_product_rv_item, null)
        return ViewHolder(view)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {
        private val thumbIv: MyCornerImageView = contentView.findViewById(R.id.iv)
        private val logoIv: ImageView = contentView.findViewById(R.id.iv_active_logo)
        private val nameTv: TextView = contentView.findViewById(R.id.tv_name)
        private val headIv: MyCornerImageView = contentView.findViewById(R.id.iv_head)
        private val authorNameTv: TextView = contentView.findViewById(R.id.tv_authorName)
        private val renzhengIv: ImageView = contentView.findViewById(R.id.iv_renzheng)

        fun bind(production: Production) {
            thumbIv.setType(1)
            Glide.with(ctx).load(production.cover).placeholder(R.drawable.photo_placeholder).into(thumbIv)
            // The corner mark is shown only when its URL is non-empty. Both branches set
            // visibility because holders are reused across items.
            if (!TextUtils.isEmpty(production.appWorkCornerMark)) {
                logoIv.visibility = View.VISIBLE
                Glide.with(ctx).load(production.appWorkCornerMark).into(logoIv)
            } else {
                logoIv.visibility = View.GONE
            }
            Glide.with(ctx).load(production.userInfo.avatar).placeholder(R.drawable.head_placeholder).into(headIv)
            nameTv.text = production.title
            authorNameTv.text = production.userInfo.nickname
            // Only the exact string "1" shows the verification icon. Any other value, including
            // null, hides it.
            renzhengIv.visibility = if ("1" == production.userInfo.authentication) View.VISIBLE else View.GONE
            // The avatar listener is separate from the row listener, so a tap on the avatar
            // reports headClick instead of onClick.
            headIv.setOnClickListener { mOnClickCallback?.headClick(production) }
        }
    }
}
