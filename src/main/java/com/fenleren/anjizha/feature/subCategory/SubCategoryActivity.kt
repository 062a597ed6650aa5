/*
 * Shows a paged list of the sub-services that belong to the HomeServiceModel passed in the
 * "relatedModel" extra. init() attaches the adapter and a pagination scroll listener. launching()
 * loads page 1 and replaces the list. When the user scrolls near the end, the listener calls
 * getMoreItems(), which requests the next page behind a loading footer and appends the rows.
 * currentPage, isLoading and isLastPage are the state shared between the listener and both load
 * callbacks. Tapping a row opens ServiceTermsActivity for a logged-in user and otherwise shows a
 * login snack bar.
 */
package com.fenleren.anjizha.feature.subCategory

import android.os.Bundle

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.extentions.showLoginSnackBar
import com.fenleren.anjizha.core.extentions.startActivity
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.base.PaginationModel
import com.fenleren.entities.models.HomeServiceModel
import com.fenleren.entities.models.SubServiceModel

import kotlinx.android.synthetic.main.activity_sub_category.*

class SubCategoryActivity : BaseActivity(), SubCategoryAdapter.OnSubCategoryClicked {

    private var model: HomeServiceModel? = null
    private var adapter: SubCategoryAdapter = SubCategoryAdapter(arrayListOf(), this)
    override fun layoutResource(): Int = R.layout.activity_sub_category

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity(this)
        // When the extra is missing, model stays null and the toolbar, list setup and fetch are
        // all skipped. The model!! calls later depend on this guard.
        val model = intent.getParcelableExtra<HomeServiceModel>("relatedModel")
        this.model = model
        model?.let {
            setToolbar(this, it.name)
            init()
            launching()
        }
    }

    private fun init() {
        val layoutManager = CustomLinearLayoutManager(this)
        // The listener reads isLastPage and isLoading on each check. loadMoreItems sets isLoading
        // before it requests a page, so more scrolling cannot start a duplicate load until
        // getMoreItems' callback clears the flag.
        rvSubCategory?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                isLoading = true
                getMoreItems()
            }
        })
        rvSubCategory?.layoutManager = layoutManager
        rvSubCategory?.adapter = adapter
    }


    // This is a 1-based page index. The request and the last-page check both read it.
    private var currentPage = 1
    private fun launching() {
        currentPage = 1
        ParaNormalProcess.viewProcessActivity<PaginationModel<SubServiceModel>>(this,
            { UseCaseImpl().getSubCategoryService(model!!.id, currentPage) },
            {
                // The list is cleared first, so reloading page 1 replaces the rows instead of
                // adding them again.
                adapter.clearData()
                adapter.addMoreInList(it?.data)
                // A response with last_page 3 for page 3 sets isLastPage, which stops further
                // loads. A null response leaves the flag unchanged.
                it?.let { isLastPage = (it.last_page == currentPage) }

            }
        )
    }

    var isLoading = false
    var isLastPage = false

    internal fun getMoreItems() {
        // The page is incremented before the request, so after page 1 this call asks for page 2.
        currentPage++
        adapter.addLoadingFooter()
        ParaNormalProcess.silentProcessActivity<PaginationModel<SubServiceModel>>(this,
            { UseCaseImpl().getSubCategoryService(model!!.id, currentPage) },
            {
                // The footer added before the request is removed before the new rows are appended.
                adapter.removeLoadingFooter()
                adapter.addMoreInList(it?.data)
                it?.let { isLastPage = (it.last_page == currentPage) }
                isLoading = false
            }
        )
    }


    override fun onSubCategoryClicked(model: SubServiceModel) {
        // A non-empty stored token opens the terms screen with type "service" and this
        // sub-service's id. An empty token shows the login snack bar instead.
        if (UseCaseImpl().getUserToken().isNotEmpty()) startActivity<ServiceTermsActivity>(
            "isService" to true,
            "serviceType" to "service",
            "targetId" to model.id,
            "serviceTerms" to ""
        )
        else rvSubCategory.showLoginSnackBar()

    }

}
