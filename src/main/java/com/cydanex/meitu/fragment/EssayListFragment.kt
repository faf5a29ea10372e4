/*
 * Shows a paged list of essays for one category, which it rebuilds from a JSON string stored in
 * the fragment arguments. When the view is created it requests page 1, and the load-more gesture
 * requests the page after currentPage. Both requests send their replies to a MyHandler that holds
 * the fragment weakly. The handler passes the reply's payload string through RSAUtil.segDecode and
 * parses the result. It then either replaces the list through setEssayDatas or appends to it
 * through addEssayDatas, and on failure calls finishLoad so the loading indicator stops.
 * currentPage, mDataList and adapter are shared between the request methods and these callbacks.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.cydanex.meitu.R
import com.cydanex.meitu.activity.ContentActivity
import com.cydanex.meitu.adpater.EssayListAdapter
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.EssayCategoryModel
import com.cydanex.meitu.model.EssayListModel
import com.cydanex.meitu.model.EssayListResultModel
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import java.lang.ref.WeakReference

class EssayListFragment : Fragment() {

    /**
     * Set in onCreateView before any request is sent; its id is the cate_id of every request.
     */
    lateinit var category: EssayCategoryModel
    private lateinit var mHandler: MyHandler
    /**
     * Advanced only by the page field of a load-more reply, never by loadMore itself.
     */
    var currentPage: Int = 1
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var essayLv: ListView
    /**
     * setEssayDatas swaps in a new list and builds a new adapter around it, so addEssayDatas
     * appends to the same list the adapter shows.
     */
    var mDataList = ArrayList<EssayListModel>()
    lateinit var adapter: EssayListAdapter

    companion object {
        private const val CATEGORY = "category"
        /**
         * Request tags that let the handler tell an initial-load reply from a load-more reply.
         */
        private const val LOADDATA = 1000
        private const val LOADMORE = 1001

        @JvmStatic
        fun getInstance(category: EssayCategoryModel): EssayListFragment {
            val fragment = EssayListFragment()
            val args = Bundle()
            args.putString(CATEGORY, GsonUtil.toJson(category))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_essay_list, container, false)
        // Must run before loadEssayDatas, which reads category.id.
        category =
            GsonUtil.fromJson(arguments?.getString(CATEGORY), EssayCategoryModel::class.java)
        // Created before the first request so its reply has a target.
        mHandler = MyHandler(this)
        initViews(view)
        loadEssayDatas()
        return view
    }

    private fun initViews(view: View) {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        essayLv = view.findViewById(R.id.lv_essay)
        // Pull-down refresh is disabled; only the bottom load-more gesture starts a further
        // request.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        // position indexes mDataList directly to pick the essay id.
        essayLv.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                ContentActivity.show(
                    context,
                    mDataList[position].id,
                    2
                )
            }
    }

    private fun loadEssayDatas() {
        val params = HashMap<String, String>()
        params["cate_id"] = category.id
        params["page"] = "1"
        // Always asks for page 1, tagged LOADDATA so the reply replaces the list.
        val utils = OKHttpUtils("image-text/index", LOADDATA, params)
        utils.postRequest(mHandler)
    }

    private fun loadMore() {
        val params = HashMap<String, String>()
        params["cate_id"] = category.id
        // For example, with currentPage 3 this asks for page 4. If the request fails, currentPage
        // stays 3, so the next attempt asks for page 4 again.
        params["page"] = (currentPage + 1).toString()
        val utils = OKHttpUtils("image-text/index", LOADMORE, params)
        utils.postRequest(mHandler)
    }

    fun setEssayDatas(datas: ArrayList<EssayListModel>) {
        mDataList = datas
        currentPage = 1
        if (refreshLayout.state == RefreshState.Refreshing)
            refreshLayout.finishRefresh()
        adapter = EssayListAdapter(MyApp.getMyApplication(), mDataList)
        essayLv.adapter = adapter
        // A first page with fewer than 5 items counts as the last one: 3 items block load-more,
        // while 5 or more re-enable it.
        if (mDataList.size < 5) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.resetNoMoreData()
        }
    }

    /**
     * A null or empty page means no further data, so the footer switches to its no-more-data
     * state.
     */
    fun addEssayDatas(datas: ArrayList<EssayListModel>?) {
        if (datas != null && datas.size > 0) {
            mDataList.addAll(datas)
            adapter.notifyDataSetChanged()
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Stops whichever indicator is running; any other state is left alone.
     */
    fun finishLoad() {
        when (refreshLayout.state) {
            RefreshState.Refreshing -> {
                refreshLayout.finishRefresh()
            }
            RefreshState.Loading -> {
                refreshLayout.finishLoadMore()
            }
            else -> {}
        }
    }

    private class MyHandler : Handler {
        /**
         * Held weakly so a pending message does not keep the fragment alive; once it is collected,
         * the fragment?. calls do nothing.
         */
        val mFragment: WeakReference<EssayListFragment>

        constructor(fragment: EssayListFragment) {
            mFragment = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message?) {
            val fragment = mFragment.get()
            when (msg?.what) {
                // request failed; obj may carry an error message
                -1 -> {
                    if (!TextUtils.isEmpty(msg.obj as? String?)) {
                        HGToast.makeText(fragment?.activity, msg.obj as String, Toast.LENGTH_SHORT)
                            .show()
                    }
                    fragment?.finishLoad()
                }
                LOADDATA -> {
                    val obj = msg.obj as BaseObject
                    // A payload that is not a String is treated as an empty first page.
                    if (obj.data is String) {
                        try {
                            val decode = RSAUtil.segDecode(obj.data as String)
                            val model = GsonUtil.fromJson(decode, EssayListResultModel::class.java)
                            fragment?.setEssayDatas(model.list)
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            fragment?.setEssayDatas(ArrayList<EssayListModel>())
                        }
                    } else {
                        fragment?.setEssayDatas(ArrayList<EssayListModel>())
                    }
                }
                LOADMORE -> {
                    val obj = msg.obj as BaseObject
                    if (obj.data is String) {
                        try {
                            val decode = RSAUtil.segDecode(obj.data as String)
                            val model = GsonUtil.fromJson(decode, EssayListResultModel::class.java)
                            // The page number comes from the reply rather than being computed
                            // locally.
                            fragment?.currentPage = model.page.toInt()
                            fragment?.addEssayDatas(model.list)
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            fragment?.finishLoad()
                        }
                    } else {
                        // A payload that is not a String ends loading with no more data.
                        fragment?.addEssayDatas(null)
                    }
                }
            }
        }
    }
}
