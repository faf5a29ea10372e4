/*
 * Binds each Production to a row inflated from hot_rv_item. It loads the cover and an optional
 * corner mark with Glide and fixes the row height when one is given. Only when isSelf is true does
 * it overlay a review-state cover chosen from the production's status. Row taps go to the
 * OnClickCallback set through addListener, and until one is set, taps do nothing.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.Production

class HomepageRvAdapter(
    val ctx: Context,
    val productions: ArrayList<Production>,
    val isSelf: Boolean,
    val height: Int
) :
    RecyclerView.Adapter<HomepageRvAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return productions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(productions[position])
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uses the position captured when this holder was last bound.
                mOnClickCallback?.onClick(productions[position])
            }

        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbIv = itemView.findViewById<ImageView>(R.id.iv)
        val logoIv = itemView.findViewById<ImageView>(R.id.iv_active_logo)
        val coverLayout = itemView.findViewById<LinearLayout>(R.id.layout_cover)
        val stateTv = itemView.findViewById<TextView>(R.id.tv_state)
        val descTv = itemView.findViewById<TextView>(R.id.tv_desc)
        /**
         * Read once per holder, so a recycled holder that showed the status "2" drawable can get
         * the layout's original background back when it is later bound to a status "0" item.
         */
        private val stateBg = stateTv.background
        /**
         * The layout's initial description is kept so it can be restored for items that have no
         * review log to show.
         */
        private val descDefault = descTv.text
        fun bind(production: Production) {
            // A height of 0 keeps the layout's own height. Any other value replaces the item's
            // layout params with full width and that fixed height.
            if (height != 0) {
                itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            }
            Glide.with(ctx)
                .load(production.cover)
                .placeholder(R.drawable.photo_placeholder)
                .into(thumbIv)
            // The corner mark view is hidden when the mark is null or empty, so a recycled row
            // doesn't keep a previous item's logo.
            if (!TextUtils.isEmpty(production.appWorkCornerMark)) {
                logoIv.visibility = View.VISIBLE
                Glide.with(ctx).load(production.appWorkCornerMark)
                    .into(logoIv)
            } else {
                logoIv.visibility = View.GONE
            }
            // Status is compared as a string. "0" shows the in-review cover, "1" hides it, and "2"
            // shows the rejected cover with production.logs as the description. Any other value
            // leaves these views as they were last bound.
            if (isSelf) {
                if (production.status == "0") {
                    coverLayout.visibility = View.VISIBLE
                    stateTv.text = "审核中..."
                    stateTv.background = stateBg
                    descTv.text = descDefault
                } else if (production.status == "1") {
                    coverLayout.visibility = View.GONE
                    descTv.text = descDefault
                } else if (production.status == "2") {
                    coverLayout.visibility = View.VISIBLE
                    stateTv.text = "未通过审核"
                    stateTv.setBackgroundResource(R.drawable.checkver_shape)
                    descTv.text = production.logs


                }
            } else {
                coverLayout.visibility = View.GONE
            }

        }
    }

    interface OnClickCallback {
        fun onClick(production: Production)
    }

    private var mOnClickCallback: OnClickCallback? = null
    /**
     * Only one callback is kept, and each call replaces the previous one.
     */
    fun addListener(onClickCallback: OnClickCallback) {
        this.mOnClickCallback = onClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.hot_rv_item, null))
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
