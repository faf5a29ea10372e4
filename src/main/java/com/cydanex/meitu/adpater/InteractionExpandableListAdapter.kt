/*
 * Feeds an ExpandableListView with interactions split into up to two groups: newest ones from
 * newInteractionDatas and earlier ones from interactionDatas. The new group exists only when its
 * list is non-empty, so each lookup first checks whether group 0 stands for the new list; every
 * other case maps to the old list. Headers and child rows each keep their view holder in the
 * view's tag, so recycled views skip inflation. Child rows load avatars and thumbnails with Glide
 * and open the sender's home page on an avatar tap.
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
import com.cydanex.meitu.model.Interaction
import com.cydanex.meitu.view.MyCornerImageView

class InteractionExpandableListAdapter(val ctx: Context, val newInteractionDatas: List<Interaction>, val interactionDatas: List<Interaction>, val oldCount: String) :
    BaseExpandableListAdapter() {
    /**
     * With 3 new and 5 old items, group 0 holds the 3 new ones and group 1 the 5 old ones. With no
     * new items there is only group 0, and it is the old list.
     */
    override fun getGroup(groupPosition: Int): List<Interaction> {
        return if (newInteractionDatas.isNotEmpty() && groupPosition == 0) {
            newInteractionDatas

        } else {
            interactionDatas

        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return if (newInteractionDatas.isNotEmpty() && groupPosition == 0) {
            newInteractionDatas.size
        } else {
            interactionDatas.size
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Interaction {
        return if (newInteractionDatas.isNotEmpty() && groupPosition == 0) {
            newInteractionDatas[childPosition]
        } else {
            interactionDatas[childPosition]
        }
    }

    override fun getGroupCount(): Int {
        // Must agree with the group-0 rule in getGroup, getChildrenCount and getChild, or child
        // lookups would index the wrong list.
        return if (newInteractionDatas.isEmpty()) 1 else 2
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are positions within a group, so the same child id appears in both groups.
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val contentView: View
        val viewHolder: GroupViewHolder
        if (convertView == null) {
            contentView =
                LayoutInflater.from(ctx).inflate(R.layout.expand_lv_fans_parent, null)
            viewHolder = GroupViewHolder(contentView)
            // Storing the holder in the tag lets a recycled header reuse its looked-up views.
            contentView.tag = viewHolder
        } else {
            contentView = convertView
            viewHolder = contentView.tag as GroupViewHolder
        }
        // The earlier-group title shows the oldCount string passed in, not interactionDatas.size,
        // while the new-group title counts its list. Only the new group's header shows segLayout.
        if (newInteractionDatas.isEmpty()) {
            viewHolder.bind("以往 $oldCount", false)
        } else {
            if (groupPosition == 0) {
                viewHolder.bind("最新 ${newInteractionDatas.size}", true)
            } else if (1 == groupPosition) {
                viewHolder.bind("以往 ${oldCount}", false)
            }
        }


        return contentView
    }
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val contentView: View
        val viewHolder: ChildViewHolder
        if (convertView == null) {
            contentView =
                LayoutInflater.from(ctx).inflate(R.layout.message_at_list_item, null)
            viewHolder = ChildViewHolder(contentView)
            contentView.tag = viewHolder
        } else {
            contentView = convertView
            viewHolder = contentView.tag as ChildViewHolder
        }
        // Same group-0 rule as getChild: with no new items, every child comes from
        // interactionDatas.
        if (newInteractionDatas.isNotEmpty() && groupPosition == 0) {
            viewHolder.bind(newInteractionDatas[childPosition])

        } else {
            viewHolder.bind(interactionDatas[childPosition])
        }

        return contentView

    }

    inner class ChildViewHolder(itemView: View) {
        val headIv = itemView.findViewById<MyCornerImageView>(R.id.iv_head)
        val thumbIv = itemView.findViewById<MyCornerImageView>(R.id.iv_thumb)
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val optionTv = itemView.findViewById<TextView>(R.id.tv_option)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
        fun bind(interaction: Interaction) {
            Glide.with(ctx)
                .load(interaction.senderAvatar)
                .placeholder(R.drawable.head_placeholder)
                .into(headIv)
            // The thumbnail is hidden when the works cover is null or empty and made visible again
            // otherwise, since a recycled row may arrive in either state.
            if (TextUtils.isEmpty(interaction.worksCover)) {
                thumbIv.visibility = View.GONE
            } else {
                thumbIv.visibility = View.VISIBLE
                thumbIv.setType(1)
                Glide.with(ctx)
                    .load(interaction.worksCover)
                    .placeholder(R.drawable.photo_placeholder)
                    .into(thumbIv)
            }
            nameTv.text = interaction.senderNickname
            optionTv.text = interaction.note
            timeTv.text = interaction.sendTime
            // Tapping the avatar passes the sender's uid and the adapter's context to
            // MyHomePageActivity.show.
            headIv.setOnClickListener {
                MyHomePageActivity.show(ctx, interaction.senderUid)
            }
        }
    }

    /**
     * Needs no adapter state, so it is a plain nested class. Each bind sets both the title and
     * segLayout's visibility, so recycled headers never keep stale values.
     */
    private class GroupViewHolder(itemView: View) {
        val segLayout =
            itemView.findViewById<LinearLayout>(R.id.layout_seg)
        val numTv = itemView.findViewById<TextView>(R.id.tv_num)

        fun bind(title: String, isVis: Boolean) {
            numTv.text = title;
            if (isVis) {
                segLayout.visibility = View.VISIBLE
            } else {
                segLayout.visibility = View.GONE
            }
        }

    }


}
