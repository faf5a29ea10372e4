/*
 * Shows a user's grid of Production items, fetched a page at a time from the "user/works-sample"
 * endpoint, with a sample image in place of the grid when the first page is empty. onCreateView
 * reads the uid argument, creates the handler, builds the views and calls loadData. loadData and
 * loadMore post requests whose replies arrive in MyHandler tagged LOADDATA or LOADMORE. The
 * handler decodes the string payload with RSAUtil.segDecode, parses it into a map whose "list"
 * entry holds the items, and passes them to setDataList or addProduction. mDataList, currentPage
 * and adapter are shared by these steps, so setDataList must run before addProduction uses
 * adapter.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.cydanex.meitu.HomepageRefreshInterface
import com.cydanex.meitu.R
import com.cydanex.meitu.activity.ContentActivity
import com.cydanex.meitu.activity.WebActivity
import com.cydanex.meitu.adpater.HomepageRvAdapter
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.extension.remove
import com.cydanex.meitu.extension.show
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.PublicTools
import com.cydanex.meitu.util.RSAUtil
import com.cydanex.meitu.view.HomePageGridSpacingItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import java.lang.ref.WeakReference

class HomeSampleSaleFragment : Fragment(), HomepageRefreshInterface {

    private lateinit var homePageRv: RecyclerView
    lateinit var adapter: HomepageRvAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var sampleIv: ImageView
    private lateinit var contentLayout: LinearLayout
    private lateinit var timeTv: TextView
    private lateinit var renewBtn: Button
    lateinit var uid: String
    /**
     * True when the uid argument equals the session uid; passed to the adapter and chooses the
     * flag given to ContentActivity.
     */
    private var isSelf = false
    private lateinit var mHandler: MyHandler

    /**
     * Last page merged into the list; loadMore asks for currentPage + 1, and a LOADMORE reply
     * overwrites it with the page the server reports.
     */
    var currentPage = 1
    /**
     * The same list instance is handed to the adapter, and addProduction appends to it in place so
     * notifyDataSetChanged sees the new rows.
     */
    var mDataList = ArrayList<Production>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_home_sample_sale, container, false)
        arguments?.let {
            // The !! throws if the bundle lacks a UID string; newInstance always puts one.
            uid = it.getString(UID)!!
            isSelf = uid == ApplicationConst.session.uid
        }
        // Created before loadData so the request has a handler to post its reply to.
        mHandler = MyHandler(this)
        initViews(view)
        loadData()
        return view
    }

    private fun initViews(view: View) {
        sampleIv = view.findViewById(R.id.iv_sample)
        contentLayout = view.findViewById(R.id.layout_content)
        timeTv = view.findViewById(R.id.tv_time)
        renewBtn = view.findViewById(R.id.btn_renew)
        refreshLayout = view.findViewById(R.id.layout_refresh)
        homePageRv = view.findViewById(R.id.rv_homepage)
        // Two columns, matching the span count given to the spacing decoration.
        val manager = GridLayoutManager(context, 2)
        homePageRv.addItemDecoration(
            HomePageGridSpacingItemDecoration(
                2,
                PublicTools.dip2px(context, 1f)
            )
        )
        homePageRv.setHasFixedSize(true)
        homePageRv.layoutManager = manager
        // Pull-to-refresh is off, so more rows come only from load-more at the bottom, which calls
        // loadMore.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        timeTv.text = "2021-11-11到期"

        // Opens a web page whose URL carries the session access token as a query parameter.
        sampleIv.setOnClickListener { v: View? ->
            WebActivity.show(
                activity, "样片展商说明", OKHttpUtils.BASEURL
                        + "site/sample-info?accessToken=" + ApplicationConst.session.accessToken
            )
        }
    }

    /**
     * Always requests page 1; the LOADDATA reply replaces the whole list through setDataList.
     */
    override fun loadData() {
        val map: MutableMap<String, String?> =
            HashMap()
        map["page"] = "1"
        map["id"] = uid
        val okHttpUtils =
            OKHttpUtils("user/works-sample", LOADDATA, map)
        okHttpUtils.postRequest(mHandler)
    }

    /**
     * Holds the fragment only weakly, and every use goes through fragment?, so a reply that
     * arrives after the fragment is collected changes no views.
     */
    private class MyHandler(fragment: HomeSampleSaleFragment) : Handler() {
        val mFragment: WeakReference<HomeSampleSaleFragment>

        override fun handleMessage(msg: Message?) {
            val fragment: HomeSampleSaleFragment? = mFragment.get()
            // Branches on what: -1 for a failed request, LOADDATA for the first page, LOADMORE for
            // a further page; any other code is ignored.
            when (msg?.what) {
                // -1: the request failed, obj may hold an error text
                -1 -> {
                    // as? gives null when obj is not a String, so no toast is shown; finishLoad
                    // still stops whichever spinner is running.
                    if (!TextUtils.isEmpty(msg.obj as? String)) {
                        HGToast.makeText(
                            fragment?.activity,
                            msg.obj as String, Toast.LENGTH_SHORT
                        ).show()
                    }
                    fragment?.finishLoad()
                }
                LOADDATA -> {
                    val bodyData1: BaseObject = msg.obj as BaseObject
                    // Only a string payload is decoded; any other payload is treated as an empty
                    // first page.
                    if (bodyData1.data is String) {
                        try {
                            val dataStr: String = bodyData1.data as String
                            // The decoded text is first read as a generic map, then its "list"
                            // entry is parsed again into Production objects.
                            val mapTemp: HashMap<String, Any> = GsonUtil.fromJson(
                                RSAUtil.segDecode(dataStr),
                                object : TypeToken<HashMap<String, Any>>() {}.type
                            )
                            val defDataList = GsonUtil.fromJson<ArrayList<Production>>(
                                mapTemp["list"],
                                object :
                                    TypeToken<ArrayList<Production>>() {}.type
                            )
                            fragment?.setDataList(defDataList)
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            // On a decode or parse failure the empty state is shown instead of
                            // keeping the old items.
                            fragment?.setDataList(ArrayList())
                        }
                    } else {
                        fragment?.setDataList(ArrayList())
                    }
                }
                LOADMORE -> {
                    val bodyData: BaseObject = msg.obj as BaseObject
                    if (bodyData.data is String) {
                        try {
                            val dataStr: String = bodyData.data as String
                            val map: HashMap<String, Any> = GsonUtil.fromJson(
                                RSAUtil.segDecode(dataStr),
                                object : TypeToken<HashMap<String, Any>>() {}.type
                            )
                            val productions: ArrayList<Production>? =
                                GsonUtil.fromJson<ArrayList<Production>>(map["list"],
                                    object :
                                        TypeToken<ArrayList<Production>>() {}.type
                                )
                            // The page value must print as a plain integer, e.g. "2" becomes 2 so
                            // the next loadMore asks for 3; any other text throws and falls into
                            // the catch.
                            fragment?.currentPage = map["page"].toString().toInt()
                            fragment?.addProduction(productions)
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            // On failure nothing is appended and currentPage stays the same, so
                            // the next load-more asks for that page again.
                            fragment?.finishLoad()
                        }
                    } else {
                        // A non-string payload ends paging just as an empty batch does.
                        fragment?.addProduction(null)
                    }
                }
            }
        }

        init {
            mFragment = WeakReference<HomeSampleSaleFragment>(fragment)
        }
    }


    private fun setDataList(defDataList: ArrayList<Production>) {
        mDataList = defDataList
        currentPage = 1
        // Stops the refresh indicator only if it is running.
        if (refreshLayout.state
            == RefreshState.Refreshing
        ) {
            refreshLayout.finishRefresh()
        }
        // Empty list: the sample image is shown and the content hidden; otherwise the reverse.
        if (defDataList.size == 0) {
            sampleIv.show()
            contentLayout.remove()
        } else {
            sampleIv.remove()
            contentLayout.show()
        }
        // A new adapter is built on each first-page load so it is bound to the new mDataList;
        // addProduction later notifies this instance.
        adapter = HomepageRvAdapter(MyApp.getMyApplication(), mDataList, isSelf, 0)
        adapter.setHasStableIds(true)
        homePageRv.adapter = adapter
        adapter.addListener(object : HomepageRvAdapter.OnClickCallback {
            override fun onClick(production: Production) {
                // The two calls differ only in the last flag, which mirrors isSelf.
                if (isSelf) {
                    ContentActivity.show(context, production.id, 1, true)
                } else {
                    ContentActivity.show(context, production.id, 1, false)
                }
            }
        })
        // A first page below 5 items, e.g. 3, is taken as the only page and load-more is disabled;
        // 5 or more turns it back on.
        if (mDataList.size < 5) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.resetNoMoreData()
        }
    }

    private fun finishLoad() {
        // Ends whichever indicator is active; in any other state nothing happens.
        val state: RefreshState = refreshLayout.state
        if (state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        } else if (state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }


    private fun addProduction(productions: ArrayList<Production>?) {
        // A non-empty batch is appended and the whole grid redrawn; null or empty ends paging with
        // the no-more-data footer.
        if (productions != null && productions.size > 0) {
            mDataList.addAll(productions)
            adapter.notifyDataSetChanged()
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    fun loadMore() {
        val map: MutableMap<String, String?> =
            HashMap()
        // With currentPage 1 this sends "2".
        map["page"] = (currentPage + 1).toString()
        map["id"] = uid
        val okHttpUtils = OKHttpUtils("user/works-sample", LOADMORE, map)
        okHttpUtils.postRequest(mHandler)
    }

    companion object {
        /**
         * Tags passed to OKHttpUtils and returned in msg.what so the handler can tell first-page
         * replies from load-more replies.
         */
        const val LOADDATA = 1000
        const val LOADMORE = 1001
        const val PICSALE = 1002
        const val UID = "uid"

        @JvmStatic
        fun newInstance(uid: String): HomeSampleSaleFragment {
            val fragment = HomeSampleSaleFragment()
            val args = Bundle()
            args.putString(UID, uid)
            fragment.arguments = args
            return fragment
        }
    }
}
