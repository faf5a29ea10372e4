package com.cydanex.meitu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cydanex.meitu.R
import com.cydanex.meitu.adpater.CustomPageAdapter
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseFragment
import com.cydanex.meitu.fragment.MyCollectEssayFragment
import com.cydanex.meitu.fragment.MyCollectProductionFragment

/**
 * 我的收藏
 *
 */
class MyCollectionActivity : BaseActivity() {
    /**
     * Both views are lateinit: initViews assigns them during onCreate, and reading either one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var tabs: TabLayout
    lateinit var collectionVp: ViewPager

    companion object {
        @JvmStatic
        fun show(context: Context) {
            context.startActivity(Intent(context, MyCollectionActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycollection)
        setTitle("我的收藏")
        // Runs after setContentView, so findViewById can find both views in the inflated layout.
        initViews()
    }
    private fun initViews() {
        tabs = findViewById(R.id.tabs_collection)
        collectionVp = findViewById(R.id.vp_collection)
        val fc1 = MyCollectProductionFragment()
        val fc2 = MyCollectEssayFragment()
        val fm = supportFragmentManager
        // Titles and fragments are listed in the same order, so position 0 is 图集 with the
        // production fragment and position 1 is 文章 with the essay fragment.
        val titlesArr = listOf<String>("图集", "文章")
        val fragments = listOf<BaseFragment>(fc1, fc2)
        collectionVp.adapter = CustomPageAdapter(fm, titlesArr, fragments)
        // Called after the adapter is set, so the tabs are built from the adapter's page titles
        // and stay in step with the pager.
        tabs.setupWithViewPager(collectionVp)
    }
}
