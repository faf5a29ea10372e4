/*
 * Shows a two-column grid of one user's works or essays, loaded page by page over HTTP.
 * onCreateView reads the open type and uid from the arguments, builds the views and calls
 * loadData, which posts a request for page 1. MyHandler receives the reply as a Message whose what
 * code picks the path: it decrypts the payload with RSAUtil, parses it with Gson, and then either
 * replaces the list through setDataList or appends to it through addProduction. Pull-to-refresh is
 * turned off, so only load-more asks for further pages, each time for currentPage + 1.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.cydanex.meitu.HomepageRefreshInterface
import com.cydanex.meitu.R
import com.cydanex.meitu.activity.ContentActivity
import com.cydanex.meitu.adpater.HomepageRvAdapter
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseObject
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

/**
 * Implements HomepageRefreshInterface through loadData, which always reloads page 1 and rebuilds
 * the adapter.
 */
class HomepageFragment : Fragment(), HomepageRefreshInterface {

    /**
     * Both are assigned only from the arguments bundle in onCreateView, and loadData reads them,
     * so the fragment needs the arguments that newInstance supplies.
     */
    lateinit var openType: HomepageOpenType
    lateinit var uid: String

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var homePageRv: RecyclerView
    lateinit var adapter: HomepageRvAdapter
    /**
     * Highest page loaded so far: setDataList resets it to 1 and each load-more reply sets it to
     * the page number the server returns.
     */
    var currentPage = 1
    /**
     * setDataList replaces this list and hands the same object to the adapter, so addAll in
     * addProduction plus notifyDataSetChanged is enough to show appended items.
     */
    var mDataList: ArrayList<Production> = ArrayList()
    /**
     * true: 主页显示内容属于自己
     * false: 否则为false
     */
    private var isSelf: Boolean = false  //该页面显示的内容为自己还是他人
    /**
     * Must exist before loadData runs, because the request reports its result to this handler.
     */
    private lateinit var mHandler: MyHandler

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)
        val bundle = arguments
        bundle?.let {
            //主页显示的内容(作品,随笔)
            openType = HomepageOpenType.valueOf(bundle.getString(OPENTYPE)!!)
            //该页面要访问的uid
            uid = bundle.getString(UID)!!
            //是否是自己
            isSelf = uid == ApplicationConst.session.uid
        }
        mHandler = MyHandler(this)
        initViews(view)
        loadData()
        return view
    }

    private fun initViews(view: View) {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        homePageRv = view.findViewById(R.id.rv_homepage)
        val layoutManager = GridLayoutManager(context, 2)
        // Spacing of 1dp between the 2 spans; the essay height calculation subtracts the same 1dp.
        homePageRv.addItemDecoration(
            HomePageGridSpacingItemDecoration(
                2,
                PublicTools.dip2px(context, 1f)
            )
        )
        homePageRv.setHasFixedSize(true)
        homePageRv.layoutManager = layoutManager
        // Refresh is disabled, so the user can only trigger load-more; the first page comes from
        // loadData.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
    }

    override fun loadData() {
        val map = HashMap<String, String>()
        map["page"] = "1"
        map["id"] = uid
        val url = when (openType) {
            HomepageOpenType.PRODUCT -> "user/works"
            HomepageOpenType.ESSAY -> "user/img-text"
        }
        OKHttpUtils(url, LOADDATA, map).postRequest(mHandler)
    }

    fun loadMore() {
        val map = HashMap<String, String>()
        // Asks for the page after the last one loaded, for example page 3 after currentPage was
        // set to 2.
        map["page"] = (currentPage + 1).toString()
        map["id"] = uid
        val url = when (openType) {
            HomepageOpenType.PRODUCT -> "user/works"
            HomepageOpenType.ESSAY -> "user/img-text"
        }
        OKHttpUtils(url, LOADMORE, map).postRequest(mHandler)
    }

    private fun setDataList(dataList: ArrayList<Production>) {
        this.mDataList = dataList
        currentPage = 1
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
        // Essays get a fixed item height computed with integer math, read left to right: a 1080px
        // screen with 1dp = 3px gives (1080 - 3) / 2 = 538, then 538 * 77 = 41426, then / 106 =
        // 390. Products pass 0, and so do essays when the fragment has no activity.
        val height = when (openType) {
            HomepageOpenType.PRODUCT -> 0
            HomepageOpenType.ESSAY -> activity?.let {
                (PublicTools.getScreenWidth(it) - PublicTools.dip2px(
                    context,
                    1f
                )) / 2 * 77 / 106
            } ?: 0
        }
        // A new adapter is built on every first-page load, so the click listener is registered
        // again here each time.
        adapter =
            HomepageRvAdapter(MyApp.getMyApplication(), mDataList, isSelf, height)
        adapter.setHasStableIds(true)
        homePageRv.adapter = adapter
        // Opens ContentActivity for the tapped item, passing type code 1 for products or 2 for
        // essays, plus whether the page belongs to the current session user.
        adapter.addListener(object : HomepageRvAdapter.OnClickCallback {
            override fun onClick(production: Production) {
                when (openType) {
                    HomepageOpenType.PRODUCT -> {
                        if (isSelf) {
                            ContentActivity.show(context, production.id, 1, true)
                        } else {
                            ContentActivity.show(context, production.id, 1, false)
                        }
                    }
                    HomepageOpenType.ESSAY -> {
                        if (isSelf) {
                            ContentActivity.show(context, production.id, 2, true)
                        } else {
                            ContentActivity.show(context, production.id, 2, false)
                        }
                    }
                }
            }
        })
        // A first page with fewer than 5 items is taken to be the whole list and load-more is
        // disabled; otherwise any earlier no-more-data state is cleared.
        if (mDataList.size < 5) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.resetNoMoreData()
        }
    }


    /**
     * Relies on setDataList having created the adapter first. A null or empty page ends loading
     * and marks that there is no more data.
     */
    private fun addProduction(productions: ArrayList<Production>?) {
        if (productions != null && productions.size > 0) {
            mDataList.addAll(productions)
            adapter.notifyDataSetChanged()
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Stops whichever indicator is running; used on failures, where the list stays as it is.
     */
    private fun finishLoad() {
        when (refreshLayout.getState()) {
            RefreshState.Refreshing -> refreshLayout.finishRefresh()
            RefreshState.Loading -> refreshLayout.finishLoadMore()
            else -> {
            }
        }
    }


    /**
     * Holds the fragment only weakly so a pending reply does not keep it alive, and calls into it
     * only through ?. so a collected fragment ignores the reply.
     */
    private class MyHandler(fragment: HomepageFragment) : Handler() {

        val mFragment: WeakReference<HomepageFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            val homepageFragment = mFragment.get()
            when (msg?.what) {
                LOADDATA -> {
                    // Reply payloads arrive as a BaseObject. Data that is not a String produces an
                    // empty list on first load, and the no-more-data end on load-more.
                    val baseObject = msg.obj as BaseObject
                    if (baseObject.data is String) {
                        try {
                            val encodeData = baseObject.data as String
                            // The decrypted text is a JSON object whose list entry holds the
                            // items. Any exception in decryption or parsing is logged and shows an
                            // empty list.
                            val decodeData = RSAUtil.segDecode(encodeData)
                            val map = GsonUtil.fromJson<HashMap<String, Any>>(
                                decodeData,
                                object : TypeToken<HashMap<String, Any>>() {
                                }.type
                            )
                            val productions = GsonUtil.fromJson<ArrayList<Production>>(
                                map["list"],
                                object : TypeToken<ArrayList<Production>>() {
                                }.type
                            )
                            homepageFragment?.setDataList(productions)
                        } catch (exception: Exception) {
                            MyLog.e("解密失败", exception.message)
                            homepageFragment?.setDataList(ArrayList())
                        }
                    } else {
                        homepageFragment?.setDataList(ArrayList())
                    }
                }
                LOADMORE -> {
                    val baseObject = msg.obj as BaseObject
                    if (baseObject.data is String) {
                        try {
                            val encodeData = baseObject.data as String
                            val decodeData = RSAUtil.segDecode(encodeData)
                            val map = GsonUtil.fromJson<HashMap<String, Any>>(
                                decodeData,
                                object : TypeToken<HashMap<String, Any>>() {
                                }.type
                            )
                            val productions = GsonUtil.fromJson<ArrayList<Production>>(
                                map["list"],
                                object : TypeToken<ArrayList<Production>>() {
                                }.type
                            )
                            // The page number is stored before the items are appended, so the next
                            // loadMore asks for the page after this one.
                            homepageFragment?.currentPage = map["page"].toString().toInt()
                            homepageFragment?.addProduction(productions)
                        } catch (exception: Exception) {
                            MyLog.e("解密失败", exception.message)
                            // A failed load-more leaves both the list and currentPage unchanged
                            // and only stops the spinner.
                            homepageFragment?.finishLoad()
                        }
                    } else {
                        homepageFragment?.addProduction(null)
                    }
                }
                //请求失败
                -1 -> {
                    if (!TextUtils.isEmpty(msg.obj as? String)) {
                        HGToast.makeText(homepageFragment?.activity, msg.obj as String, Toast.LENGTH_SHORT).show()
                    }
                    homepageFragment?.finishLoad()
                }

            }
        }
    }

    companion object {
        const val OPENTYPE = "type"
        const val UID = "uid"
        /**
         * The request codes go to OKHttpUtils and come back as msg.what, which selects the handler
         * branch.
         */
        const val LOADDATA = 1000
        const val LOADMORE = 1001

        /**
         * @param openTyp 主页打开类型(作品或随笔)
         * @param uid 主页显示的uid
         */
        @JvmStatic
        fun newInstance(openTyp: HomepageOpenType, uid: String) =
            HomepageFragment().apply {
                // The open type is stored by its enum name, and onCreateView turns it back into
                // the enum with valueOf.
                arguments = Bundle().apply {
                    putString(OPENTYPE, openTyp.name)
                    putString(UID, uid)
                }
            }
    }
}
