/*
 * Feeds an ExpandableListView with comments in up to two groups: new comments first when that list
 * is non-empty, then past comments. The rule that picks a group's list is repeated in
 * getChildrenCount, getChild, getGroupView and getChildView, so changing it means changing all of
 * them. Headers reuse one layout through GroupViewHolder, which shows a count label and shows a
 * separator only above the new group. ChildViewHolder binds each row, loads avatar and cover with
 * Glide, and opens the commenter's home page on an avatar tap.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.activity.MyHomePageActivity
import com.cydanex.meitu.model.Comment
import com.cydanex.meitu.view.MyCornerImageView

/**
 * oldCount is shown as given in the past header, not computed from commentDatas.size, so the two
 * can differ.
 */
class CommentExpandableListAdapter( val ctx: Context,
                                    private val newCommentDatas: List<Comment>,
                                    private val commentDatas: List<Comment>,
                                    private val oldCount: String)
    : BaseExpandableListAdapter() {

    // Group 0 holds the new comments when there are any; otherwise only the past comments group exists
    override fun getGroup(groupPosition: Int) = if (newCommentDatas.isNotEmpty() && groupPosition == 0) newCommentDatas else commentDatas
    override fun getChildrenCount(groupPosition: Int) = (if (newCommentDatas.isNotEmpty() && groupPosition == 0) newCommentDatas else commentDatas).size
    override fun getChild(groupPosition: Int, childPosition: Int) = (if (newCommentDatas.isNotEmpty() && groupPosition == 0) newCommentDatas else commentDatas)[childPosition]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun hasStableIds() = true
    /**
     * With three new comments there are two groups: group 0 is labelled with 3 and group 1 with
     * oldCount. With none, the single group 0 maps to commentDatas.
     */
    override fun getGroupCount() = if (newCommentDatas.isEmpty()) 1 else 2

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: GroupViewHolder
        var view = convertView
        // A view is inflated only when no recycled one is supplied, and its holder is kept in the
        // tag so the cast below finds it on reuse.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.expand_lv_fans_parent, null)
            holder = GroupViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as GroupViewHolder
        }
        // With no new comments, position 0 is the past group, so the past label is bound whatever
        // groupPosition is.
        if (newCommentDatas.isEmpty()) {
            holder.bind("以往 $oldCount", false)
        } else {
            if (groupPosition == 0) {
                holder.bind("最新 ${newCommentDatas.size}", true)
            } else {
                if (1 == groupPosition) {
                    holder.bind("以往 ${oldCount}", false)
                }
            }
        }
        return view!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: ChildViewHolder
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.message_comment_list_item, null)
            holder = ChildViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ChildViewHolder
        }
        // Uses the same test as getChild, so the row shows the item the adapter reports for this
        // position.
        if (newCommentDatas.isNotEmpty() && groupPosition == 0) {
            holder.bind(newCommentDatas[childPosition])
        } else {
            holder.bind(commentDatas[childPosition])
        }
        return view!!
    }

    private class GroupViewHolder(itemView: View) {
        val numTv: TextView = itemView.findViewById(R.id.tv_num)
        val segLayout: LinearLayout = itemView.findViewById(R.id.layout_seg)
        fun bind(title: String, showLine: Boolean) {
            numTv.text = title
            segLayout.visibility = if (showLine) View.VISIBLE else View.GONE
        }
    }

    inner class ChildViewHolder(itemView: View) {
        val headIv: MyCornerImageView = itemView.findViewById(R.id.iv_head)
        val thumbIv: MyCornerImageView = itemView.findViewById(R.id.iv_thumb)
        val nameTv: TextView = itemView.findViewById(R.id.tv_name)
        val descTv: TextView = itemView.findViewById(R.id.tv_desc)
        val timeTv: TextView = itemView.findViewById(R.id.tv_time)
        fun bind(comment: Comment) {
            Glide.with(ctx).load(comment.avatar).placeholder(R.drawable.head_placeholder).into(headIv)
            Glide.with(ctx).load(comment.cover).placeholder(R.drawable.photo_placeholder).into(thumbIv)
            thumbIv.setType(1)
            nameTv.text = comment.nickname
            descTv.text = comment.content
            timeTv.text = comment.add_time

            // The listener is replaced on every bind, so a recycled row opens the home page of the
            // comment it currently shows.
            headIv.setOnClickListener { MyHomePageActivity.show(ctx, comment.uid) }
        }
    }
}
