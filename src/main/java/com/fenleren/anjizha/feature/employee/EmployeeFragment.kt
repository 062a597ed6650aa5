/*
 * Shows a paged list of employees that can be narrowed by a name search. launching loads page 1
 * through the in-screen progress overlay and replaces the rows. Scrolling loads later pages
 * through getMoreItems, silently and behind a loading footer. currentPage and searchedName are
 * shared by both loaders, so later pages keep the last searched name. isLoading and isLastPage are
 * read by the scroll listener, which asks for the next page only through loadMoreItems.
 */
package com.fenleren.anjizha.feature.employee

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.feature.subCategory.ServiceTermsActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.EmployeeModel
import kotlinx.android.synthetic.main.fragment_employee.*

class EmployeeFragment : BaseFragment(), EmployeeAdapter.OnEmployeeClicked {

    override fun layoutRes(): Int = R.layout.fragment_employee

    // The page most recently requested; launching resets it to 1 and getMoreItems raises it before
    // sending the request.
    private var currentPage = 1
    // Empty at first, so the opening load requests employees with an empty name.
    private var searchedName = ""
    private var adapter = EmployeeAdapter(arrayListOf(), this)
    internal var isLoading = false
    // Becomes true when the server's last_page equals the page just loaded, e.g. last_page 3 after
    // page 3 arrives; the listener reads it through isLastPage().
    internal var isLastPage = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        launching()
    }

    private fun setUpView() {
        val layoutManager = CustomLinearLayoutManager(requireContext())
        rvEmployee.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@EmployeeFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@EmployeeFragment.isLoading
            }

            override fun loadMoreItems() {
                // Set before the request starts, so scroll events while it runs see isLoading() as
                // true; it is cleared in getMoreItems' success callback.
                this@EmployeeFragment.isLoading = true
                getMoreItems()
            }
        })
        rvEmployee.layoutManager = layoutManager
        rvEmployee.adapter = adapter
        btnSearchEmployee.setOnClickListener { search() }
        etSearchEmployee.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) search()
            // Returning false leaves the action unconsumed, so the editor's own handling of the
            // search key still runs.
            return@setOnEditorActionListener false
        }
    }

    // A new name (empty for all employees) restarts the list from page 1.
    private fun search() {
        searchedName = etSearchEmployee.value()
        launching()
    }

    private fun launching() {
        currentPage = 1
        ParaNormalProcess.viewProcessFragment(this, {
            UseCaseImpl().getEmployee(currentPage, searchedName)
        }) {
            // The first page replaces whatever rows the adapter held, including results for an
            // earlier name.
            adapter.removeAndAllAll(it?.data)
            // A null value leaves isLastPage as it was.
            if (it != null) isLastPage = it.last_page == currentPage
        }
    }

    private fun getMoreItems() {
        // Raised before the call, and the request lambda reads the field when it runs, so it asks
        // for the new page number.
        currentPage++
        adapter.addLoadingFooter()
        ParaNormalProcess.silentProcessFragment(this, {
            UseCaseImpl().getEmployee(currentPage, searchedName)
        }) {
            // The footer is removed before the new rows are appended, so they follow the existing
            // rows and not the footer.
            adapter.removeLoadingFooter()
            adapter.addMoreInList(it?.data)
            if (it != null) isLastPage = it.last_page == currentPage
            isLoading = false
        }
    }

    override fun onAskEmployeeForService(model: EmployeeModel) {
        // A non-empty saved token counts as logged in; without one, only a login snackbar is shown
        // on the list.
        if (UseCaseImpl().getUserToken().isNotEmpty()) startActivityWithBundle(
            ServiceTermsActivity::class.java,
            "isService" to true,
            "serviceType" to "employee",
            "targetId" to model.id
        )
        else rvEmployee.showLoginSnackBar()
    }
}
