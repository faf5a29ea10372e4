/*
 * Shows a list of NoticeModel items as rows in a list widget built on BaseAdapter. Each row layout
 * is inflated once and its child views are cached in a ViewHolder kept in the row's tag. getView
 * reuses convertView when one is passed in, then bind fills the title, send time, optional cover
 * image and a read or unread look. The context passed in must be an Activity, because the holder
 * casts it to work out the image height.
 */
package com.cydanex.meitu.adpater

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.NoticeModel
import com.cydanex.meitu.util.PublicTools
import com.cydanex.meitu.view.MyCornerImageView

class NoticeListAdapter(private val ctx: Context, private val listDatas: List<NoticeModel>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (null == convertView) {
            view = LayoutInflater.from(ctx).inflate(R.layout.message_notice_list_item, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The tag always holds a ViewHolder here, because only the inflate branch above
            // creates rows for this adapter and it sets the tag.
            holder = view.tag as ViewHolder
        }
        holder.bind(listDatas[position])
        return view
    }


    override fun getItem(position: Int): NoticeModel {
        return listDatas[position]
    }

    override fun getCount(): Int {
        return listDatas.size
    }

    /**
     * The row position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private inner class ViewHolder(itemView: View) {
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
        val noticeIv = itemView.findViewById<MyCornerImageView>(R.id.iv_notice)
        /**
         * Keeps the cover at a 680:200 width-to-height ratio of the screen width, computed once
         * per holder; e.g. 1080 px wide gives 1080*200/680 = 317 after integer truncation.
         */
        val ivHeight = PublicTools.getScreenWidth(ctx as Activity) * 200 / 680
        var lin_content = itemView.findViewById<LinearLayout>(R.id.lin_content)

        @SuppressLint("ResourceAsColor")
        fun bind(data: NoticeModel) {
            // TextUtils.isEmpty is true for both null and "", and in either case the image is
            // hidden so the row shows text only.
            if (TextUtils.isEmpty(data.cover)) {
                noticeIv.visibility = View.GONE
            } else {
                noticeIv.visibility = View.VISIBLE
                noticeIv.setType(3)
                noticeIv.setRoundRadius(PublicTools.dip2px(ctx, 5f))
                // The existing layout params are changed in place, so only the height changes and
                // the width stays as the layout defines it.
                val layoutParams = noticeIv.layoutParams
                layoutParams.height = ivHeight
                Glide.with(ctx).load(data.cover).
                        placeholder(R.drawable.slider_placeholder).into(noticeIv)

            }
            timeTv.text = data.sendTime

            nameTv.text = data.title
            // From API 23 the read state is shown as a foreground drawable over the whole content,
            // and below that only the title colour changes. Both branches set a value, so a
            // recycled row never keeps the previous item's look.
            if (data.isRead) {
                if (Build.VERSION.SDK_INT >= 23) {
                    lin_content.setForeground(ctx.getDrawable(R.drawable.read_foreground))
                } else {
                    nameTv.setTextColor(ContextCompat.getColor(ctx, R.color.color_read_foreground))
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    lin_content.setForeground(ctx.getDrawable(R.drawable.read_foreground_tran))
                } else {
                    nameTv.setTextColor(ContextCompat.getColor(ctx, R.color.black))
                }
            }
        }


    }

}
