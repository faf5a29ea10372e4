/*
 * Shows interaction notifications in an expandable list, with a group of new items followed by a
 * paged main list. Opening the screen starts a chain of requests: the reply for new interactions
 * stores them and then requests page 1 of the main list. That second reply builds the adapter and
 * expands every group. Load-more requests the next page, and its reply appends the items and moves
 * currentPage to the page the server reports. Replies arrive as Messages on MyHandler, keyed by
 * the codes below. Their string payloads are decoded and parsed as JSON, while a what of -1
 * carries an error text.
 */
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
import com.cydanex.meitu.adpater.InteractionExpandableListAdapter
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.Interaction
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.lang.ref.WeakReference

class InteractionActivity : BaseActivity() {
    companion object {
        /**
         * Request codes passed to OKHttpUtils and returned as Message.what, so the handler can
         * tell which request replied.
         */
        private const val LOADDATA = 1000
        private const val LOADMORE = 1001
        private const val LOADNEW = 1002

        @JvmStatic
        fun show(context: Context) {
            val intent = Intent(context, InteractionActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var mHandler: MyHandler
    lateinit var adapter: InteractionExpandableListAdapter

    /**
     * Page of the main list last loaded. A full reload resets it to 1, and load-more sets it from
     * the server's "page" value.
     */
    var currentPage = 1
    lateinit var emptyView: View
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var interactionLv: ExpandableListView

    /**
     * newDataList feeds the first group, and mDataList is the paged list that load-more appends
     * to.
     */
    var newDataList = arrayListOf<Interaction>()
    var mDataList = arrayListOf<Interaction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_fans)
        mHandler = MyHandler(this)
        setTitle("互动")
        initViews()
        loadNewInteractions()
    }

    private fun initViews() {
        refreshLayout = findViewById(R.id.layout_refresh)
        interactionLv = findViewById(R.id.expand_lv)
        emptyView = findViewById(R.id.layout_no_noti)

        // Consume group clicks so groups stay expanded
        interactionLv.setOnGroupClickListener { parent, v, groupPosition, id -> true }
        // When newDataList is non-empty, group 0 maps to it and every other group maps to
        // mDataList. For example, with 3 new items, group 0 child 2 opens newDataList[2] and group
        // 1 child 0 opens mDataList[0]. Returning false leaves the click unconsumed.
        interactionLv.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            if (newDataList.size > 0 && groupPosition == 0) {
                ContentActivity.show(this@InteractionActivity, newDataList[childPosition].worksId, newDataList[childPosition].fromType.toInt())
            } else {
                ContentActivity.show(this@InteractionActivity, mDataList[childPosition].worksId, mDataList[childPosition].fromType.toInt())
            }
            false
        }
        // Pull-down refresh is off, so the only gesture that fetches data is load-more at the
        // bottom.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
    }

    private fun loadNewInteractions() {
        val okHttpUtil = OKHttpUtils("notify/interaction-new", LOADNEW)
        okHttpUtil.postRequest(mHandler)
    }

    fun loadInteractions() {
        val params = HashMap<String, String>()
        params["page"] = "1"
        val okHttpUtil = OKHttpUtils("notify/interaction", LOADDATA, params)
        okHttpUtil.postRequest(mHandler)
    }

    fun loadMore() {
        val params = HashMap<String, String>()
        // Asks for the page after currentPage, so currentPage 2 sends "3". currentPage is only
        // updated when the reply arrives.
        params["page"] = "${currentPage+1}"
        val okHttpUtil = OKHttpUtils("notify/interaction", LOADMORE, params)
        okHttpUtil.postRequest(mHandler)
    }

    /**
     * The main list is requested only after the new-interactions reply. Every path in the handler,
     * including failures, calls this method, so the chain always continues.
     */
    fun setNewInterations(interactions: ArrayList<Interaction>) {
        newDataList = interactions
        loadInteractions()
    }

    /**
     * oldCount is the server's "count" value as text, handed unchanged to the adapter.
     */
    fun setDataList(interactions: ArrayList<Interaction>,oldCount: String) {
        mDataList = interactions
        currentPage = 1
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
        val size = mDataList.size
        if (size > 0) {
            emptyView.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
            // The adapter is rebuilt on each full load from both current lists, so newDataList
            // must already be set at this point.
            adapter = InteractionExpandableListAdapter(this, newDataList, mDataList,oldCount)
            interactionLv.setAdapter(adapter)
            // A first page with fewer than 5 items is treated as the last page. For example, 4
            // items turns off load-more.
            if (mDataList.size < 5) {
                refreshLayout.setNoMoreData(true)
            } else {
                refreshLayout.resetNoMoreData()
            }
            // Expanding every group here, together with the consumed group clicks, keeps all
            // groups open.
            val groupSize = adapter.groupCount
            for ( i in 0..groupSize-1) {
                interactionLv.expandGroup(i)
            }

        } else {
            // The empty view appears whenever the main list is empty, even if newDataList has
            // items.
            emptyView.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
        }
    }

    /**
     * A null or empty page ends load-more with the no-more-data flag. Otherwise the items are
     * appended and the existing adapter is refreshed.
     */
    fun addInteractions(interactions: ArrayList<Interaction>?) {
        if (interactions != null && interactions.size > 0) {
            mDataList.addAll(interactions)
            adapter.notifyDataSetChanged()
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Stops whichever spinner is running, and leaves other states untouched.
     */
    fun finishLoad() {
        when (refreshLayout.state) {
                RefreshState.Loading -> {
                    refreshLayout.finishLoadMore()
                }
                RefreshState.Refreshing -> {
                    refreshLayout.finishRefresh()
                }
                else -> {
                }
            }
    }
    /**
     * Handler() binds to the looper of the thread that creates it, here the main thread in
     * onCreate. The weak reference lets the activity be collected, after which every activity?.
     * call is skipped.
     */
    private class MyHandler(activity: InteractionActivity) : Handler() {

        val mActivity: WeakReference<InteractionActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message?) {
            val activity = mActivity.get()

            val obj = msg?.obj
            when (msg?.what) {
                LOADNEW -> {
                    // A payload that is not a BaseObject makes this cast throw.
                    val result = obj as BaseObject
                    if (result.data is String) {
                        try {
                            val data = result.data as String
                            // The string payload goes through RSAUtil.segDecode to produce the
                            // JSON text parsed below.
                            val userData = RSAUtil.segDecode(data)

                            val map = GsonUtil.fromJson<HashMap<String, Any>>(userData, object : TypeToken<HashMap<String, Any>>() {}.type)

                            // The "list" entry of the generic map is parsed again into typed
                            // Interaction objects.
                            val new = map["list"]
                            val interaction = GsonUtil.fromJson<ArrayList<Interaction>>(new, object : TypeToken<ArrayList<Interaction>>() {}.type)

                            activity?.setNewInterations(interaction)
                        } catch (e: Exception) {
                            // On any failure the chain still continues with an empty new list, so
                            // the main list still loads.
                            MyLog.e("解密失败", e.message)
                            activity?.setNewInterations(arrayListOf<Interaction>())
                        }
                    } else {
                        activity?.setNewInterations(arrayListOf<Interaction>())
                    }
                }
                LOADDATA -> {
                    val result = obj as BaseObject
                    if (result.data is String) {
                        try {
                            val data = result.data as String
                            val userData = RSAUtil.segDecode(data)

                            val map = GsonUtil.fromJson<HashMap<String, Any>>(userData, object : TypeToken<HashMap<String, Any>>() {}.type)

                            val new = map["list"]
                            val interaction = GsonUtil.fromJson<ArrayList<Interaction>>(new,object : TypeToken<ArrayList<Interaction>>(){}.type)

                            // If "count" is absent, the nullable toString() yields the text
                            // "null".
                            activity?.setDataList(interaction,map["count"].toString())
                        } catch (e: Exception) {
                            // A failure here only logs, so the list and refresh state stay as they
                            // were.
                            MyLog.e("解密失败", e.message)
                        }
                    } else {
                        activity?.setDataList(arrayListOf<Interaction>(),"0")
                    }

                }
                LOADMORE -> {
                    val result = obj as BaseObject
                    if (result.data is String) {
                        try {
                            val data = result.data as String
                            val userData = RSAUtil.segDecode(data)

                            val map = GsonUtil.fromJson<HashMap<String, Any>>(userData, object : TypeToken<HashMap<String, Any>>() {}.type)

                            val new = map["list"]
                            val interaction = GsonUtil.fromJson<ArrayList<Interaction>>(new,object : TypeToken<ArrayList<Interaction>>(){}.type)

                            // currentPage is stored before appending, so the next loadMore asks
                            // for the following page.
                            activity?.currentPage = map["page"].toString().toInt()
                            activity?.addInteractions(interaction)
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            // A failure stops the spinner without setting no-more-data, so
                            // load-more can be tried again.
                            activity?.finishLoad()
                        }
                    } else {
                        // A non-string payload is treated as the end of the list.
                        activity?.addInteractions(null)
                    }
                }
                -1 -> {
                    // The error text is shown only when obj is a non-empty String, but the spinner
                    // is stopped either way.
                    if (!TextUtils.isEmpty(obj as? String)) {
                        HGToast.makeText(activity, obj as String, Toast.LENGTH_SHORT).show()
                    }
                    activity?.finishLoad()
                }
            }
        }
    }
}
