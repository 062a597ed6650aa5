/*
 * Shows a paged list of orders for the status passed in the fragment arguments. onViewCreated
 * gives that status to the adapter, attaches a pagination scroll listener, then launching loads
 * page 1 and replaces the rows. When the listener asks for more, getMoreItems advances
 * currentPage, shows a loading footer and appends the next page. Two flags gate further requests:
 * isLoading is raised before a fetch and lowered in its callback, and isLastPage is set once the
 * response's last_page equals currentPage. Tapping a row opens the order details screen with the
 * order id.
 */
package com.fenleren.anjizha.feature.orders.ordersList

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.feature.orderDetails.OrderDetailsActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.OrderModel
import timber.log.Timber

class OrderListFragment : BaseFragment(), OrdersAdapter.OnOrderClicked {
    override fun layoutRes(): Int {
        return R.layout.fragment_list_order
    }


    private var status = ""
    private var currentPage =1
    private var adapter: OrdersAdapter? = OrdersAdapter(arrayListOf(), this)
    internal var isLoading = false
    internal var isLastPage = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = arguments?.getString("orderStatus",""  )?:""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter?.orderStatus = status
        setUpView()
        launching()
    }

    private fun setUpView() {
        val layoutManager   = CustomLinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvOrders)?.addOnScrollListener(object :
            PaginationScrollListener(layoutManager) {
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
        requireView().findViewById<RecyclerView>(R.id.rvOrders)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvOrders)?.adapter = adapter
    }

    private fun launching() {
        // Resetting to 1 makes a relaunch start over instead of continuing from the last fetched
        // page.
        currentPage = 1
        ParaNormalProcess.viewProcessFragment(
            this,
            paraOperation = { UseCaseImpl().getOrderList(status,currentPage)}
        ) {
            adapter?.clearData()
            adapter?.addMoreInList(it?.data)
            if (it != null) {
                this.isLastPage = it.last_page == currentPage
            }
        }
    }

    private fun getMoreItems() {
        // The page is advanced before the request, so currentPage already names the page being
        // fetched when isLastPage is compared; e.g. with last_page 3, loading page 3 sets
        // isLastPage true.
        currentPage++
        adapter?.addLoadingFooter()
        ParaNormalProcess.silentProcessFragment(this,
            paraOperation = {
                UseCaseImpl().getOrderList(status, currentPage)
            }) {
            // The footer is removed before the new rows are appended so that it stays at the end
            // of the list.
            adapter?.removeLoadingFooter()
            adapter?.addMoreInList(it?.data)
            if (it != null) {
                this.isLastPage = it.last_page == currentPage
            }
            isLoading = false
        }
    }

    override fun onOrderClicked(model: OrderModel) {
        Timber.e( "ORder Id ==> " + model.id)
        startActivityWithBundle(OrderDetailsActivity::class.java,
            "requestId" to model.id
        )
    }
}
