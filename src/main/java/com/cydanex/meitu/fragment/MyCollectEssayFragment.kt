/*
 * Lists the user's collected essays page by page, with an empty-state screen when there are none.
 * The lazily created presenter loads the pages and owns the list. The ListView adapter is built on
 * presenter.getCollectionData() and is only notified after each load; it is never handed new rows.
 * Requests start in onCreateView and from the pull-up footer, and results come back through
 * loadSuccess or interactionFailed.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView

import com.cydanex.meitu.R
import com.cydanex.meitu.activity.ContentActivity
import com.cydanex.meitu.activity.EssayCategoryListActivity
import com.cydanex.meitu.adpater.EssayListAdapter
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.BaseFragment
import com.cydanex.meitu.contract.IMyCollectEssayPresenter
import com.cydanex.meitu.contract.IMyCollectEssayView
import com.cydanex.meitu.extension.remove
import com.cydanex.meitu.extension.show
import com.cydanex.meitu.presenter.MyCollectEssayPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyCollectEssayFragment: BaseFragment(), IMyCollectEssayView {

    private val presenter: IMyCollectEssayPresenter by lazy { MyCollectEssayPresenter(this) }

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var essayLv: ListView
    private lateinit var emptyView: View
    private lateinit var adapter: EssayListAdapter

    private var currentPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_collection_essay, container, false)
        initViews(view)
        // initViews has to run first, so the lateinit views and adapter exist before any
        // loadSuccess callback reads them.
        presenter.loadData(currentPage)
        return view
    }

    private fun initViews(view: View) {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        essayLv = view.findViewById(R.id.lv_essay)
        emptyView = view.findViewById(R.id.layout_empty)

        refreshLayout.setOnLoadMoreListener {
            // Asks for the page after the last one that loaded. currentPage only moves on success,
            // so if a request for page 3 fails, the next pull-up asks for page 3 again.
            presenter.loadData(currentPage + 1)
        }

        adapter = EssayListAdapter(MyApp.getMyApplication(), presenter.getCollectionData())
        essayLv.adapter = adapter
        // position indexes the same list the adapter shows, and that essay's id goes to
        // ContentActivity with 2.
        essayLv.setOnItemClickListener { _, _, position, _ ->
            ContentActivity.show(context, presenter.getCollectionData()[position].id, 2)
        }
        
        // Empty state: open the essay categories so the user can collect something
        val collectButton = view.findViewById<Button>(R.id.btn_collect)
        collectButton.setOnClickListener {
            // Nothing happens if the fragment has no activity; otherwise the category list opens
            // and the current activity closes.
            activity?.apply {
                EssayCategoryListActivity.show(this)
                finish()
            }
        }
    }

    override fun loadSuccess(page: Int, hasMore: Boolean) {
        currentPage = page
        adapter.notifyDataSetChanged()
        // If the list is empty after a successful load, the whole list area is swapped for the
        // empty view; otherwise hasMore false stops the footer from offering more pages.
        if (presenter.getCollectionData().isEmpty()) {
            emptyView.show()
            refreshLayout.remove()
        } else {
            emptyView.remove()
            refreshLayout.show()
            if (hasMore) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * Closes the running header or footer so a failed load does not leave its spinner going; the
     * base class handles msg.
     */
    override fun interactionFailed(msg: String?) {
        super.interactionFailed(msg)
        refreshLayout.closeHeaderOrFooter()
    }
}
