package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.cydanex.meitu.R
import com.cydanex.meitu.adpater.FansExpandableListAdapter
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.FansModel
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.ref.WeakReference

/**
 * New-fans notifications: the unread ones ("最新") above the earlier ones ("以往"), each row with a
 * follow button. The unread list is fetched first, then page 1 of the earlier list; more pages load
 * on pull-up.
 */
class NewFansActivity : BaseActivity() {
    companion object {
        private const val LOADDATA = 1000
        private const val LOADMORE = 1001
        private const val LOADNEW = 1002

        @JvmStatic
        fun show(context: Context) {
            context.startActivity(Intent(context, NewFansActivity::class.java))
        }
    }

    private lateinit var mHandler: MyHandler
    lateinit var adapter: FansExpandableListAdapter

    var currentPage = 1
    lateinit var emptyView: View
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var fansLv: ExpandableListView

    var newDataList = arrayListOf<FansModel>()
    var mDataList = arrayListOf<FansModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_fans)
        mHandler = MyHandler(this)
        setTitle("新粉丝")
        refreshLayout = findViewById(R.id.layout_refresh)
        fansLv = findViewById(R.id.expand_lv)
        emptyView = findViewById(R.id.layout_no_noti)
        // Groups stay expanded: their clicks are consumed.
        fansLv.setOnGroupClickListener { _, _, _, _ -> true }
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener { loadMore() }
        OKHttpUtils("notify/fans-new", LOADNEW).postRequest(mHandler)
    }

    fun setNewFans(fans: ArrayList<FansModel>) {
        newDataList = fans
        val params = HashMap<String, String>()
        params["page"] = "1"
        OKHttpUtils("notify/fans", LOADDATA, params).postRequest(mHandler)
    }

    fun loadMore() {
        val params = HashMap<String, String>()
        params["page"] = "${currentPage + 1}"
        OKHttpUtils("notify/fans", LOADMORE, params).postRequest(mHandler)
    }

    fun setDataList(fans: ArrayList<FansModel>, oldCount: String) {
        mDataList = fans
        currentPage = 1
        // Unread fans alone are enough to show the list.
        if (mDataList.size > 0 || newDataList.size > 0) {
            emptyView.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
            adapter = FansExpandableListAdapter(this, newDataList, mDataList, oldCount)
            fansLv.setAdapter(adapter)
            if (mDataList.size < 10) {
                refreshLayout.setNoMoreData(true)
            } else {
                refreshLayout.resetNoMoreData()
            }
            for (i in 0 until adapter.groupCount) {
                fansLv.expandGroup(i)
            }
        } else {
            emptyView.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
        }
    }

    fun addFans(fans: ArrayList<FansModel>?) {
        if (fans != null && fans.size > 0) {
            mDataList.addAll(fans)
            adapter.notifyDataSetChanged()
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    private class MyHandler(activity: NewFansActivity) : Handler() {
        val mActivity: WeakReference<NewFansActivity> = WeakReference(activity)

        private fun list(obj: Any?): Pair<ArrayList<FansModel>, HashMap<String, Any>>? {
            val result = obj as BaseObject
            if (result.data !is String) return null
            return try {
                val map = GsonUtil.fromJson<HashMap<String, Any>>(RSAUtil.segDecode(result.data as String),
                        object : TypeToken<HashMap<String, Any>>() {}.type)
                val fans = GsonUtil.fromJson<ArrayList<FansModel>>(map["list"], object : TypeToken<ArrayList<FansModel>>() {}.type)
                Pair(fans, map)
            } catch (e: Exception) {
                MyLog.e("解密失败", e.message)
                null
            }
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get() ?: return
            when (msg.what) {
                LOADNEW -> activity.setNewFans(list(msg.obj)?.first ?: arrayListOf())
                LOADDATA -> {
                    val result = list(msg.obj)
                    activity.setDataList(result?.first ?: arrayListOf(), result?.second?.get("count")?.toString() ?: "0")
                }
                LOADMORE -> {
                    val result = list(msg.obj)
                    if (result != null) activity.currentPage = result.second["page"].toString().toInt()
                    if (result == null && (msg.obj as BaseObject).data is String) activity.refreshLayout.finishLoadMore(false)
                    else activity.addFans(result?.first)
                }
                -1 -> {
                    if (!TextUtils.isEmpty(msg.obj as? String)) {
                        HGToast.makeText(activity, msg.obj as String, Toast.LENGTH_SHORT).show()
                    }
                    activity.refreshLayout.finishLoadMore()
                }
            }
        }
    }
}
