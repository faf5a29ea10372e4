/*
 * Shows the user's collected productions as a paged grid, with an empty-state screen when there
 * are none. The lazily created presenter loads the pages and owns the list, and the RecyclerView
 * adapter built on that list is only notified after each load. Requests start in onCreateView and
 * from the pull-up footer, and currentPage changes only in loadSuccess.
 */
package com.cydanex.meitu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.cydanex.meitu.R
import com.cydanex.meitu.activity.ContentActivity
import com.cydanex.meitu.activity.MainActivity
import com.cydanex.meitu.activity.MyHomePageActivity
import com.cydanex.meitu.adpater.CollectProductRvAdapter
import com.cydanex.meitu.base.BaseFragment
import com.cydanex.meitu.contract.IMyCollectProductionPresenter
import com.cydanex.meitu.contract.IMyCollectProductionView
import com.cydanex.meitu.extension.dip2px
import com.cydanex.meitu.extension.remove
import com.cydanex.meitu.extension.show
import com.cydanex.meitu.model.Production
import com.cydanex.meitu.presenter.MyCollectProductionPresenter
import com.cydanex.meitu.view.GridSpacingItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyCollectProductionFragment : BaseFragment(), IMyCollectProductionView {

    private val presenter: IMyCollectProductionPresenter by lazy { MyCollectProductionPresenter(this) }

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var collectionRv: RecyclerView
    private lateinit var emptyView: View
    private lateinit var adapter: CollectProductRvAdapter
    private var currentPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_collection_production, container, false)
        initViews(view)
        // Runs after initViews so the lateinit fields are set before loadSuccess can use them.
        presenter.loadData(currentPage)
        return view
    }

    private fun initViews(view: View) {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        collectionRv = view.findViewById(R.id.rv_collection)
        emptyView = view.findViewById(R.id.layout_empty)

        refreshLayout.setOnLoadMoreListener {
            // Requests the page after the last successful one. After page 2 loads, a pull-up asks
            // for 3, and if 3 fails it is asked for again.
            presenter.loadData(currentPage + 1)
        }

        // Runs only when the fragment has a Context. Inside the block, this is that Context, which
        // the callbacks reach as this@apply.
        context?.apply {
            val space = dip2px(10)
            collectionRv.addItemDecoration(GridSpacingItemDecoration(2, space, true, 0))
            collectionRv.setHasFixedSize(true)
            adapter = CollectProductRvAdapter(this, presenter.getCollectionData())
            // Set before the adapter is attached below, since RecyclerView rejects changing stable
            // ids once the adapter has observers.
            adapter.setHasStableIds(true)
            adapter.addListener(object : CollectProductRvAdapter.OnClickCallback {
                override fun onClick(production: Production) {
                    ContentActivity.show(this@apply, production.id, 1)
                }

                // A tap on a card's author opens that user's home page by uid.
                override fun headClick(production: Production) {
                    MyHomePageActivity.show(this@apply, production.userInfo.uid)
                }
            })
            collectionRv.adapter = adapter
        }

        // Empty state: go to the discover tab so the user can collect something
        val collectButton = view.findViewById<Button>(R.id.btn_collect)
        collectButton.setOnClickListener {
            activity?.apply {
                // Nothing happens if there is no activity; otherwise the main screen opens on
                // "discover" and this activity closes.
                MainActivity.show(this, "discover")
                finish()
            }
        }
    }

    override fun loadSuccess(page: Int, hasMore: Boolean) {
        currentPage = page
        adapter.notifyDataSetChanged()
        // If the list is empty after a successful load, the grid and footer are hidden entirely;
        // otherwise hasMore false puts the footer into its no-more-data state.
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

    override fun interactionFailed(msg: String?) {
        // Stops the header or footer animation left running by the failed request; the base class
        // handles msg.
        super.interactionFailed(msg)
        refreshLayout.closeHeaderOrFooter()
    }
}
