/*
 * Loads article categories and shows each one as a tab with its own article list page. A POST to
 * "image-text/index" for page 1 is answered through MyHandler on the main thread. The handler
 * decrypts the response with RSAUtil.segDecode, parses it into EssayListResultModel and hands it
 * to setCategorys. setCategorys prepends an "全部" category and builds one EssayListFragment per
 * category. It binds them to the ViewPager and TabLayout. The selected tab is styled black at 15sp
 * and the others sixsixsix at 13sp. The handler holds the activity only weakly.
 */
package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.cydanex.meitu.R
import com.cydanex.meitu.adpater.EssayListPagerAdapter
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.fragment.EssayListFragment
import com.cydanex.meitu.model.EssayCategoryModel
import com.cydanex.meitu.model.EssayListResultModel
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * 文章分类
 */
class EssayCategoryListActivity : BaseActivity() {

    private lateinit var vp: ViewPager
    private lateinit var tabs: com.google.android.material.tabs.TabLayout
    /**
     * Set only when category data arrives, and its clist is modified in place when the extra
     * category is prepended.
     */
    private var mEssayListResultModel: EssayListResultModel? = null

    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main looper and handleMessage runs there.
     */
    private lateinit var mHandler: MyHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categorylist)
        setTitle("文章")
        mHandler = MyHandler(this@EssayCategoryListActivity)
        initViews()
        loadCategoryDatas()
    }

    private fun initViews() {
        tabs = this.findViewById(R.id.tabs)
        vp = this.findViewById(R.id.vp)
    }


    /**
     * 加载分类数据
     */
    private fun loadCategoryDatas() {
        val map = HashMap<String, String>()
        map["page"] = "1"
        // LOADCATEGORYDATA is used as msg.what of the reply, which routes it to the matching
        // branch in MyHandler.
        OKHttpUtils("image-text/index", LOADCATEGORYDATA, map).postRequest(mHandler)
    }

    /**
     * 初始化文章分类TAB列表
     */
    private fun setCategorys(essayListResultModel: EssayListResultModel) {
        mEssayListResultModel = essayListResultModel
        val zhuanqu = EssayCategoryModel("全部", "0")
        // Inserting at index 0 makes tab 0 the "全部" category with id "0" and shifts every server
        // category one place right; for example, server list [A, B] becomes [全部, A, B] with three
        // fragments.
        mEssayListResultModel!!.clist.add(0, zhuanqu)
        val list = ArrayList<EssayListFragment>()
        // Fragments follow clist order, so page i always matches tab title i.
        for (i in mEssayListResultModel!!.clist.indices) {
            list.add(EssayListFragment.getInstance(mEssayListResultModel!!.clist[i]))
        }
        val adapter = EssayListPagerAdapter(
            supportFragmentManager,
            this@EssayCategoryListActivity,
            mEssayListResultModel!!.clist,
            list
        )
        vp.adapter = adapter
        tabs.setupWithViewPager(vp)
        //必须放在 setupWithviewPager之后
        for (i in 0 until tabs.tabCount) {
            // Tab 0 gets its selected style by hand because the selection listener is added only
            // afterwards and never sees the initial selection of page 0.
            val tab = adapter.getTabView(i)
            if (i == 0) {
                val tv = tab.findViewById<TextView>(R.id.tv_tab_title)
                tv.setTextColor(resources.getColor(R.color.black))
                tv.textSize = 15f
            }
            tabs.getTabAt(i)?.customView = tab
        }
        // Added after the custom views are in place, so the callbacks can find tv_tab_title in
        // them.
        tabs.addOnTabSelectedListener(MyTabSelectedListener())
    }

    private inner class MyTabSelectedListener : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(p0: TabLayout.Tab?) {}
        /**
         * A null tab or a tab without a custom view is left unchanged, because tv stays null.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val view = tab?.customView
            var tv: TextView? = null
            if (view != null) {
                tv = view.findViewById(R.id.tv_tab_title)
            }
            tv?.setTextColor(resources.getColor(R.color.sixsixsix))
            tv?.textSize = 13f
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val view = tab?.customView
            var tv: TextView? = null
            if (view != null) {
                tv = view.findViewById(R.id.tv_tab_title)
            }
            tv?.setTextColor(resources.getColor(R.color.black))

            tv?.textSize = 15f
        }

    }

    private class MyHandler(activity: EssayCategoryListActivity) : Handler() {
        /**
         * A pending reply does not keep the activity alive; once the activity is collected, get()
         * returns null and setCategorys is skipped through the safe call.
         */
        val mActivity: WeakReference<EssayCategoryListActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message?) {
            val activity = mActivity.get()
            when (msg?.what) {
                -1 -> if (msg!!.obj is String && !TextUtils.isEmpty(msg!!.obj as String)) {
                    HGToast.makeText(activity, msg!!.obj as String, Toast.LENGTH_SHORT).show()
                }
                LOADCATEGORYDATA -> {
                    val baseObject = msg!!.obj as BaseObject
                    // Only String data is decrypted; any other payload is ignored and no tabs are
                    // built.
                    if (baseObject.data is String) {
                        //解密
                        try {
                            val decodes = RSAUtil.segDecode(baseObject.data as String)
                            val model = GsonUtil.fromJson(
                                decodes,
                                EssayListResultModel::class.java
                            )
                            activity?.setCategorys(model)
                        } catch (e: Exception) {
                            // A decryption or parse failure is only logged, which leaves the pager
                            // empty.
                            MyLog.e("解密失败",e.message)
                        }
                    }
                }
                else -> {
                }
            }
        }

    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            context.startActivity(Intent(context, EssayCategoryListActivity::class.java))
        }

        private const val LOADCATEGORYDATA = 1000
    }


}
