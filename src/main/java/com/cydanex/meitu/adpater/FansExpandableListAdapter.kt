/*
 * Feeds an expandable list of fans: when newFansDatas is non-empty it is group 0 and fansDatas is
 * group 1, otherwise fansDatas is the only group. Each child row shows a fan's avatar, name, note,
 * time and a state icon picked from senderFtype. Tapping the row opens that fan's home page;
 * tapping the icon posts a follow-add or follow-cancel request. Each request's MyHandler restores
 * its own button and fan into optionView and optionFan, and setGuanzhuState then repaints that
 * icon from the decrypted ftype. A reply flagged isFillInfo raises a prompt dialog that is built
 * once and reused.
 */
package com.cydanex.meitu.adpater

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.cydanex.meitu.R
import com.cydanex.meitu.activity.FillInfoActivity
import com.cydanex.meitu.activity.MyHomePageActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.FansModel
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import com.cydanex.meitu.view.MyAlertDialog
import com.cydanex.meitu.view.MyCornerImageView

import java.lang.ref.WeakReference

/**
 * description  :  粉丝可扩展列表的适配器
 */
class FansExpandableListAdapter : BaseExpandableListAdapter {

    val ctx: Context
    val newFansDatas: List<FansModel>
    val fansDatas: List<FansModel>
    /**
     * Shown as passed in the older-group header; it is not computed from fansDatas.size.
     */
    val oldCount: String
    /**
     * Target of setGuanzhuState. Each icon tap writes it, and the handler writes it again just
     * before repainting, so a late reply still repaints the row it came from.
     */
    private var optionView: View? = null
    private var optionFan: FansModel? = null

    /**
     * Created only on first need, by showFollowFillInfoDialog.
     */
    private lateinit var followFillInfoDialog: Dialog

    constructor(ctx: Context, newFansDatas: List<FansModel>, fansDatas: List<FansModel>, oldCount: String) {
        this.ctx = ctx
        this.newFansDatas = newFansDatas
        this.fansDatas = fansDatas
        this.oldCount = oldCount
    }

    /**
     * Group 0 maps to newFansDatas only while that list is non-empty; any other position, and
     * group 0 when there are no new fans, maps to fansDatas.
     */
    override fun getGroup(groupPosition: Int): List<FansModel> {
        var groupDatas = fansDatas
        if (newFansDatas.isNotEmpty() && groupPosition == 0) {
            groupDatas = newFansDatas
        }
        return groupDatas
    }

    override fun getChild(groupPosition: Int, childPosition: Int): FansModel {
        var groupDatas = fansDatas
        if (newFansDatas.isNotEmpty() && groupPosition == 0) {
            groupDatas = newFansDatas
        }
        return groupDatas[childPosition]
    }

    override fun getGroupCount(): Int {
        // For example, 3 new fans and 10 older ones give 2 groups, and getChildrenCount(0) is 3.
        // With no new fans there is 1 group holding the 10.
        return if (newFansDatas.isNotEmpty()) 2 else 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        var groupDatas = fansDatas
        if (newFansDatas.isNotEmpty() && groupPosition == 0) {
            groupDatas = newFansDatas
        }
        return groupDatas.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder: GroupViewHolder
        // The holder is stored in the view's tag, so a recycled header skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.expand_lv_fans_parent, null)
            holder = GroupViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GroupViewHolder
        }

        // Only the new-fans header gets the separator layout; its count is the list size, while
        // the older header uses oldCount.
        if (newFansDatas.isEmpty()) {
            holder.bind("以往 $oldCount", false)
        } else {
            if (groupPosition == 0) {
                holder.bind("最新 ${newFansDatas.size}", true)
            } else if (1 == groupPosition) {
                holder.bind("以往 $oldCount", false)
            }
        }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder: ChildViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.expandl_lv_fans_child, null)
            holder = ChildViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildViewHolder
        }
        // Uses the same group-to-list choice as getChild, so positions line up with
        // getChildrenCount.
        if (newFansDatas.isNotEmpty() && groupPosition == 0) {
            holder.bind(newFansDatas[childPosition])
        } else {
            holder.bind(fansDatas[childPosition])
        }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Rows are never selectable; taps are handled by the listeners that ChildViewHolder.bind
        // sets directly on the views.
        return false
    }

    inner private class GroupViewHolder(itemView: View) {
        val numTv: TextView = itemView.findViewById(R.id.tv_num)
        val segLayout: LinearLayout = itemView.findViewById(R.id.layout_seg)
        fun bind(title: String, showLine: Boolean) {
            numTv.text = title
            segLayout.visibility = if (showLine) View.VISIBLE else View.GONE
        }
    }

    inner private class ChildViewHolder(val itemView: View) {
        val headIv: MyCornerImageView = itemView.findViewById(R.id.iv_head)
        val nameTv: TextView = itemView.findViewById(R.id.tv_name)
        val descTv: TextView = itemView.findViewById(R.id.tv_desc)
        val timeTv: TextView = itemView.findViewById(R.id.tv_time)
        val stateIv: ImageView = itemView.findViewById(R.id.iv_state)
        fun bind(fan: FansModel) {
            // The placeholder drawable is shown until the avatar loads, and also when the load
            // fails.
            Glide.with(ctx).load(fan.senderAvatar).placeholder(R.drawable.head_placeholder).into(headIv)
            nameTv.text = fan.sender
            descTv.text = fan.note
            timeTv.text = fan.sendTime
            // Types 0 and 2 share the add icon, 1 shows attention and 3 shows mutual. Any other
            // value leaves whatever icon a recycled row last held.
            when (fan.senderFtype) {
                0 -> {
                    stateIv.setImageResource(R.drawable.add)
                    stateIv.setBackgroundResource(R.drawable.add_shape)
                }
                1 -> {
                    stateIv.setImageResource(R.drawable.attention)
                    stateIv.setBackgroundResource(R.drawable.attention_shape)
                }
                2 -> {
                    stateIv.setImageResource(R.drawable.add)
                    stateIv.setBackgroundResource(R.drawable.add_shape)
                }
                3 -> {
                    stateIv.setImageResource(R.drawable.mutualattention)
                    stateIv.setBackgroundResource(R.drawable.mutualattention_shape)
                }
            }
            // Listeners are replaced on every bind because recycled rows must act on the fan they
            // now show, not on an earlier one.
            stateIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Each request carries its own button and fan, so a response updates the row
                    // that sent it.
                    optionView = v
                    optionFan = fan
                    // A handler is made for each tap. It is built on the UI thread inside onClick,
                    // so replies are handled there.
                    val reqHandler = MyHandler(this@FansExpandableListAdapter)
                    reqHandler.reqView = v
                    reqHandler.reqFan = fan
                    val params = HashMap<String, String>()
                    params.put("uid", fan.senderUid)
                    // 已关注(1)或互相关注(3)时取消关注，否则添加关注
                    if (fan.senderFtype == 1 || fan.senderFtype == 3) {
                        OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, params).postRequest(reqHandler)
                    } else {
                        OKHttpUtils("user/follow-add", FOLLOWADD, params).postRequest(reqHandler)
                    }
                }
            })
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MyHomePageActivity.show(ctx, fan.senderUid)
                }
            })
        }
    }

    private fun setGuanzhuState(ftype: Int) {
        // Updating the model keeps the new state when the row is rebound, and lets the next tap
        // choose add or cancel correctly.
        optionFan?.senderFtype = ftype
        // A missing or non-ImageView target means only the model is updated.
        val iv = optionView as? ImageView
        when (ftype) {
            0 -> {
                iv?.setImageResource(R.drawable.add)
                iv?.setBackgroundResource(R.drawable.add_shape)
            }
            1 -> {
                iv?.setImageResource(R.drawable.attention)
                iv?.setBackgroundResource(R.drawable.attention_shape)
            }
            2 -> {
                iv?.setImageResource(R.drawable.add)
                iv?.setBackgroundResource(R.drawable.add_shape)
            }
            3 -> {
                iv?.setImageResource(R.drawable.mutualattention)
                iv?.setBackgroundResource(R.drawable.mutualattention_shape)
            }
        }
    }

    /**
     * The adapter is held weakly, so a pending request does not keep it alive. If it has been
     * collected, the ?. calls skip every update.
     */
    private class MyHandler(adapter: FansExpandableListAdapter) : Handler() {
        val mAdapter: WeakReference<FansExpandableListAdapter> = WeakReference(adapter)
        var reqView: View? = null
        var reqFan: FansModel? = null
        override fun handleMessage(msg: Message?) {
            val outerClass = mAdapter.get()
            when (msg?.what) {
                -1 -> {
                    // Code -1 carries optional error text; a toast is shown only when that text is
                    // a non-empty String.
                    if (!TextUtils.isEmpty(msg.obj as? String)) HGToast.makeText(outerClass?.ctx, msg.obj as String, Toast.LENGTH_SHORT).show()
                }
                FOLLOWADD, FOLLOWCANCEL -> {
                    // For both request codes obj must be a BaseObject; its data is used only when
                    // it is an encrypted String.
                    val baseObj = msg.obj as BaseObject
                    if (baseObj.data is String) {
                        try {
                            val decode = baseObj.data as String
                            // Gson reads JSON numbers into a Map<String, Any> as Double, so
                            // "ftype" must be unboxed through Double.
                            val backMap = GsonUtil.fromJson<HashMap<String, Any>>(RSAUtil.segDecode(decode), object : TypeToken<HashMap<String, Any>>() {}.type)
                            // These restore this request's own button and fan, because optionView
                            // and optionFan may already point at a row tapped later.
                            if (reqFan != null) {
                                outerClass?.optionView = reqView
                                outerClass?.optionFan = reqFan
                            }
                            // For example, a reply with "ftype": 3 arrives as 3.0, becomes 3, and
                            // switches the icon to mutual. A missing key makes the cast throw,
                            // which lands in the catch below.
                            outerClass?.setGuanzhuState((backMap["ftype"] as Double).toInt())
                            if (backMap.containsKey("isFillInfo")) {
                                val isFillInfo = backMap["isFillInfo"] as Boolean
                                if (isFillInfo) outerClass?.showFollowFillInfoDialog()
                            }
                        } catch (e: Exception) {
                            // A decode, parse or cast failure is only logged; the icon and model
                            // keep their old state.
                            MyLog.e("解密失败", e.message)
                        }
                    }
                }
            }
        }
    }


    private fun showFollowFillInfoDialog() {
        // The first call only builds the dialog through initFollowFillInfoDialog; later calls
        // reuse it with show().
        if (!::followFillInfoDialog.isInitialized) {
            initFollowFillInfoDialog()
        } else {
            followFillInfoDialog.show()
        }
    }

    private fun initFollowFillInfoDialog() {
        // Both buttons dismiss the dialog. Confirm also opens FillInfoActivity with true.
        followFillInfoDialog = MyAlertDialog(ctx, "完善个人信息能提升被关注的机率哟", "取消", "去完善", object : MyAlertDialog.MyAlertDialogListener {
            override fun cancelOnClick() {
                followFillInfoDialog.dismiss()
            }

            override fun confirmOnClick() {
                followFillInfoDialog.dismiss()
                FillInfoActivity.show(ctx, true)
            }
        }).showInstance()
    }

    companion object {
        /**
         * Request codes passed to OKHttpUtils and matched against msg.what in MyHandler to tell
         * add replies from cancel replies.
         */
        private const val FOLLOWADD = 1000
        private const val FOLLOWCANCEL = 1001
    }
}
