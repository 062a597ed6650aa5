/*
 * Shows a paged news list. launching loads page 1 with the in-screen progress overlay, and the
 * scroll listener drives getMoreItems for later pages. The isLoading and isLastPage flags gate
 * those requests. Tapping an item opens its details. Asking for service needs a saved user token,
 * and otherwise shows a login snackbar.
 */
package com.fenleren.anjizha.feature.news

import android.os.Bundle
import android.view.View
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.feature.news.details.NewsDetailsActivity
import com.fenleren.anjizha.feature.subCategory.ServiceTermsActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.NewsModel
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment(), NewsAdapter.OnNewsClicked {

    override fun layoutRes(): Int = R.layout.fragment_news

    private var currentPage = 1
    // Receives this fragment as its callback, so row taps come back to onNewsClicked and
    // onNewsAskForService.
    private var adapter = NewsAdapter(arrayListOf(), this)
    internal var isLoading = false
    internal var isLastPage = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        launching()
    }

    private fun setUpView() {
        val layoutManager = CustomLinearLayoutManager(requireContext())
        rvNews.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@NewsFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@NewsFragment.isLoading
            }

            override fun loadMoreItems() {
                // Set before the request so that further scrolling does not start another one; it
                // is cleared when the page arrives.
                this@NewsFragment.isLoading = true
                getMoreItems()
            }
        })
        rvNews.layoutManager = layoutManager
        rvNews.adapter = adapter
    }

    private fun launching() {
        currentPage = 1
        // Resets to page 1; the overlay shows "no data" when the returned page has no rows.
        ParaNormalProcess.viewProcessFragment(this, { UseCaseImpl().getNews(currentPage) }) {
            // Clearing first makes a reload replace the rows rather than append to them.
            adapter.clearData()
            adapter.addMoreInList(it?.data)
            // E.g. last_page 1 makes the first page also the last, so scrolling asks for nothing
            // more; a null value leaves the flag unchanged.
            if (it != null) isLastPage = it.last_page == currentPage
        }
    }

    private fun getMoreItems() {
        // Raised before the call, which reads the field when it runs.
        currentPage++
        adapter.addLoadingFooter()
        ParaNormalProcess.silentProcessFragment(this, { UseCaseImpl().getNews(currentPage) }) {
            // The footer is removed before appending, so new items follow the existing ones.
            adapter.removeLoadingFooter()
            adapter.addMoreInList(it?.data)
            if (it != null) isLastPage = it.last_page == currentPage
            isLoading = false
        }
    }

    override fun onNewsClicked(model: NewsModel) {
        // The whole model goes to the details screen under "relatedModel".
        startActivityWithBundle(NewsDetailsActivity::class.java, "relatedModel" to model)
    }

    // As NewsDetailsActivity's button.
    override fun onNewsAskForService(model: NewsModel) {
        // A non-empty token counts as logged in; without one, the snackbar shows on the news list.
        if (UseCaseImpl().getUserToken().isNotEmpty()) startActivityWithBundle(
            ServiceTermsActivity::class.java,
            "isService" to true,
            "serviceType" to "news",
            "targetId" to model.id
        )
        else rvNews.showLoginSnackBar()
    }
}
