/*
 * Fills essay rows for a list view built on BaseAdapter. getView inflates a row only when no view
 * is offered for reuse, and keeps a ViewHolder in the view's tag. A reused row gets its ViewHolder
 * back from that tag, so its child views are looked up once. Each call then binds the essay at
 * that position, setting the avatar, author, title, description, cover, time and view count.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.EssayListModel
import com.cydanex.meitu.view.MyCornerImageView

class EssayListAdapter(
        val ctx: Context,
        val mDatas: List<EssayListModel>
) : BaseAdapter() {

    override fun getItem(position: Int): EssayListModel {
        return mDatas[position]
    }

    /**
     * The id is the position, so row 2 has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mDatas.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        // A null convertView means no row is available to reuse, so a new one is built.
        if (convertView == null) {
            // With a null parent, the root element's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.layout_essay_list_item, null)
            holder = ViewHolder(convertView)
            // Storing the holder in the tag lets the else branch find the cached child views
            // again.
            convertView!!.tag = holder
        } else {
            // The cast works only if every reused view came from this adapter and got its tag
            // above.
            holder = convertView.tag as ViewHolder
        }
        holder.bind(mDatas[position])
        return convertView
    }

    private inner class ViewHolder(itemView: View) {

        private val headIv: MyCornerImageView = itemView.findViewById(R.id.iv_head)
        private val authorNameTv: TextView = itemView.findViewById(R.id.tv_authorName)
        private val nameTv: TextView = itemView.findViewById(R.id.tv_name)
        private val descTv: TextView = itemView.findViewById(R.id.tv_desc)
        private val thumbIv: MyCornerImageView = itemView.findViewById(R.id.iv_thumb)
        private val timeTv: TextView = itemView.findViewById(R.id.tv_time)
        private val viewNumTv: TextView = itemView.findViewById(R.id.tv_view_num)

        fun bind(essayListModel: EssayListModel) {

            // Each field is set on every bind, so a reused row never keeps another essay's data.
            Glide.with(ctx).load(essayListModel.avatar).placeholder(R.drawable.head_placeholder).into(headIv)
            authorNameTv.text = essayListModel.nickname
            nameTv.text = essayListModel.title
            descTv.text = essayListModel.description

            Glide.with(ctx).load(essayListModel.cover).placeholder(R.drawable.photo_placeholder).into(thumbIv)
            // corner style of the cover image
            thumbIv.type=1

            timeTv.text = essayListModel.addTime
            viewNumTv.text = essayListModel.viewNum
        }
    }
}
