/*
 * Shows a paged list of home services and, above it, a separate, unpaged list of search results.
 * The services list follows the same paging scheme as the other list screens: launching loads page
 * 1 with the in-screen progress overlay, and the scroll listener drives getMoreItems for later
 * pages, guarded by isLoading and isLastPage. search fills searchAdapter silently and toggles
 * rvSearchResult. Tapping a service opens SubCategoryActivity with no login check. Asking a
 * question or tapping a search result opens ServiceTermsActivity, but only when a user token is
 * saved.
 */
package com.fenleren.anjizha.feature.main

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.feature.subCategory.ServiceTermsActivity
import com.fenleren.anjizha.feature.subCategory.SubCategoryActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.HomeServiceModel
import com.fenleren.entities.models.SearchHomeModel
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), HomeServicesAdapter.OnHomeServiceClicked,
    SearchResultAdapter.OnSearchItemClicked {

    override fun layoutRes(): Int = R.layout.fragment_home

    // The page most recently requested; reset to 1 by launching and raised by getMoreItems.
    private var currentPage = 1
    private var adapter = HomeServicesAdapter(arrayListOf(), this)
    private val searchAdapter = SearchResultAdapter(arrayListOf(), this)
    // True while a next-page request runs; the scroll listener reads it so it does not start a
    // second request.
    internal var isLoading = false
    // Set from the server's last_page after each load, e.g. last_page 2 after page 2 makes it
    // true.
    internal var isLastPage = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        launching()
    }

    private fun setUpView() {
        val layoutManager = CustomLinearLayoutManager(requireContext())
        rvHomeServices.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@HomeFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@HomeFragment.isLoading
            }

            override fun loadMoreItems() {
                // Set before the request so scroll events during it do not ask again; it is
                // cleared in the success callback.
                this@HomeFragment.isLoading = true
                getMoreItems()
            }
        })
        rvHomeServices.layoutManager = layoutManager
        rvHomeServices.adapter = adapter
        // The search list gets a plain layout manager and no scroll listener, so it is never
        // paged.
        rvSearchResult.layoutManager = LinearLayoutManager(requireContext())
        rvSearchResult.adapter = searchAdapter
        btnSearchHome.setOnClickListener { search() }
        etSearchHome.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) search()
            // Returning false leaves the search action unconsumed, so the editor's default
            // handling still runs.
            return@setOnEditorActionListener false
        }
    }

    private fun launching() {
        currentPage = 1
        ParaNormalProcess.viewProcessFragment(this, { UseCaseImpl().getHomeService(currentPage) }) {
            // Cleared and then refilled, so a reload shows only page 1; a null value leaves the
            // list empty.
            adapter.clearData()
            adapter.addMoreInList(it?.data)
            // A null value leaves isLastPage unchanged.
            if (it != null) isLastPage = it.last_page == currentPage
        }
    }

    private fun getMoreItems() {
        // Raised before the call, which reads the field when it runs and so requests the new page.
        currentPage++
        adapter.addLoadingFooter()
        ParaNormalProcess.silentProcessFragment(this, { UseCaseImpl().getHomeService(currentPage) }) {
            // The footer goes first, so the appended rows follow the existing ones.
            adapter.removeLoadingFooter()
            adapter.addMoreInList(it?.data)
            if (it != null) isLastPage = it.last_page == currentPage
            isLoading = false
        }
    }

    // An empty query hides the results; otherwise they show above the services.
    private fun search() {
        val query = etSearchHome.value()
        // Hides the list without a request; the old results stay in searchAdapter, only out of
        // sight.
        if (query.isEmpty()) {
            rvSearchResult.gone()
            return
        }
        ParaNormalProcess.silentProcessFragment(this, { UseCaseImpl().searchInHome(query) }) {
            // The adapter's list is changed in place, so notifyDataSetChanged is needed for the
            // rows to redraw; a null value clears them.
            searchAdapter.list.clear()
            searchAdapter.list.addAll(it ?: listOf())
            searchAdapter.notifyDataSetChanged()
            // No matches hides the list and shows a toast instead of leaving an empty list on
            // screen.
            if (searchAdapter.list.isEmpty()) {
                rvSearchResult.gone()
                requireActivity().toasting(R.string.home_no_results)
            } else rvSearchResult.visible()
        }
    }

    override fun askForService(model: HomeServiceModel) {
        // No login check here, unlike the two handlers below.
        startActivityWithBundle(SubCategoryActivity::class.java, "relatedModel" to model)
    }

    override fun askForQuestion(model: HomeServiceModel) {
        // Requires a saved user token; otherwise a login snackbar appears on the services list.
        if (UseCaseImpl().getUserToken().isNotEmpty()) startActivityWithBundle(
            ServiceTermsActivity::class.java,
            "isService" to false,
            "serviceType" to "question",
            "targetId" to model.id
        )
        else rvHomeServices.showLoginSnackBar()
    }

    override fun onItemSearchClicked(model: SearchHomeModel) {
        // The same login check as askForQuestion, but it sends a service request for the result's
        // id.
        if (UseCaseImpl().getUserToken().isNotEmpty()) startActivityWithBundle(
            ServiceTermsActivity::class.java,
            "isService" to true,
            "serviceType" to "service",
            "targetId" to model.id
        )
        else rvHomeServices.showLoginSnackBar()
    }
}
