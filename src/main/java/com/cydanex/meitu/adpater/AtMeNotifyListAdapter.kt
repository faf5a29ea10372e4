/*
 * Expandable list of @-mention messages with either one or two groups. When newDatas has items,
 * group 0 holds the new messages and group 1 holds the older ones from mListDatas. When newDatas
 * is empty, the only group is the older list. getGroup applies this rule, the count and child
 * lookups build on it, and getChildView repeats the same test when binding rows. Group headers
 * show a label with a count and a separator that appears only under the new group.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.activity.MyHomePageActivity
import com.cydanex.meitu.model.AtMessageModel
import com.cydanex.meitu.view.MyCornerImageView

class AtMeNotifyListAdapter(val ctx: Context, val newDatas: List<AtMessageModel>,
                            val mListDatas: List<AtMessageModel>, val oldCount:String) : BaseExpandableListAdapter() {
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun hasStableIds(): Boolean = true

    /**
     * Example: with 3 new and 5 older messages, group 0 gives the 3 new ones and group 1 gives the
     * 5 older ones. With no new messages, group 0 already returns the older list.
     */
    override fun getGroup(groupPosition: Int): List<AtMessageModel> {
        return if (newDatas.isEmpty() || groupPosition != 0)
            mListDatas
        else
            newDatas
    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getChildrenCount(groupPosition: Int): Int = getGroup(groupPosition).size

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * The second group exists only when there are new messages, which matches the positions
     * getGroup expects.
     */
    override fun getGroupCount(): Int = if (newDatas.isEmpty()) 1 else 2

    override fun getChild(groupPosition: Int, childPosition: Int): AtMessageModel =
            getGroup(groupPosition)[childPosition]

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        var holder: GroupViewHolder
        // Views are reused through the tag. A recycled header arrives with its holder already
        // attached, so only new views are inflated.
        if (cv == null) {
            cv = LayoutInflater.from(ctx).inflate(R.layout.expand_lv_fans_parent, null)
            holder = GroupViewHolder(cv)
            cv.tag = holder
        } else {
            holder = cv.getTag() as GroupViewHolder
        }
        // The older group shows oldCount exactly as passed in, while the new group shows
        // newDatas.size. Only the new group's header shows the separator layout.
        if (newDatas.isEmpty()) {
            holder.bind("以往 $oldCount", false)
        } else if (groupPosition == 0) {
            holder.bind("最新 ${newDatas.size}", true)
        } else if (1 == groupPosition) {
            holder.bind("以往 $oldCount", false)
        }
        return cv
    }

    private class GroupViewHolder(vi: View) {
        val numTv: TextView = vi.findViewById(R.id.tv_num)
        val segLayout: LinearLayout = vi.findViewById(R.id.layout_seg)

        fun bind(title: String, showLine: Boolean) {
            numTv.text = title
            segLayout.visibility = if (showLine) View.VISIBLE else View.GONE
        }
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        var holder: ViewHolder
        if (cv == null) {
            cv = LayoutInflater.from(ctx).inflate(R.layout.message_at_list_item, null)
            holder = ViewHolder(cv)
            cv.setTag(holder)
        } else {
            holder = cv.tag as ViewHolder
        }
        // This must stay in step with getGroup, or a row would bind from a different list than
        // getChildrenCount counted.
        if (newDatas.isEmpty() || groupPosition != 0) {
            holder.bind(mListDatas[childPosition])
        } else {
            holder.bind(newDatas[childPosition])
        }
        return cv
    }


    /**
     * Declared inner so bind can reach the adapter's ctx for Glide and for opening the sender's
     * page.
     */
    inner class ViewHolder(v: View) {
        val headImg: MyCornerImageView = v.findViewById(R.id.iv_head)
        val thumbImg: MyCornerImageView = v.findViewById(R.id.iv_thumb)
        val nameTv: TextView = v.findViewById(R.id.tv_name)
        val optionTv: TextView = v.findViewById(R.id.tv_option)
        val timeTv: TextView = v.findViewById(R.id.tv_time)

        fun bind(message: AtMessageModel) {
            Glide.with(ctx).load(message.avatar).placeholder(R.drawable.head_placeholder).into(headImg)
            // TextUtils.isEmpty treats null as empty, so a missing cover also hides the thumbnail.
            // Both branches set visibility because reused rows may carry the previous state.
            if (TextUtils.isEmpty(message.cover)) {
                thumbImg.visibility = View.GONE
            } else {
                thumbImg.visibility = View.VISIBLE
                thumbImg.setType(1)
                Glide.with(ctx).load(message.cover).placeholder(R.drawable.photo_placeholder).into(thumbImg)
            }
            nameTv.text = message.senderNickname
            optionTv.text = "@了你"
            timeTv.text = message.sendTime
            // Tapping the avatar opens the sender's home page using senderUid.
            headImg.setOnClickListener { MyHomePageActivity.show(ctx, message.senderUid)}
        }
    }
}
