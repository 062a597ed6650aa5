/*
 * Shows a paginated list of notifications. On create it styles the screen, attaches a pagination
 * scroll listener and adapter to the RecyclerView, and loads page 1 through
 * ParaNormalProcess.viewProcessActivity, replacing the adapter's rows. When the listener asks for
 * more, getMoreItems shows a loading footer, fetches the next page through silentProcessActivity
 * and appends it. The listener reads isLoading and isLastPage from this activity. isLoading is set
 * before a page fetch and cleared only in that fetch's callback. isLastPage becomes true once the
 * response's last_page equals the page just loaded.
 */
package com.fenleren.anjizha.feature.notifications

import android.os.Bundle
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.NotificationModel
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity(), NotificationAdapter.OnNotificationClicked {

    // Read by the scroll listener to stop requesting pages. For example, with last_page 3 it turns
    // true after page 3 arrives.
    var isLastPage = false
    var isLoading = false
    // Holds the page most recently requested. launching resets it to 1, and getMoreItems
    // increments it before each fetch.
    private var currentPage = 1
    private var adapter = NotificationAdapter(ArrayList(), this)

    override fun layoutResource(): Int {
        return R.layout.activity_notification
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity()
        setToolbar(resources.getString(R.string.notification))
        setUpView()
        launching()
    }

    private fun setUpView() {
        val manager = CustomLinearLayoutManager(this)

        rvNotifications?.addOnScrollListener(object : PaginationScrollListener(manager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // Setting this before the fetch stops the listener from asking for the same page
                // again while this request is pending.
                isLoading = true
                getMoreItems()
            }
        })

        rvNotifications?.layoutManager = manager
        rvNotifications?.adapter = adapter

    }


    private fun launching() {
        currentPage = 1
        ParaNormalProcess.viewProcessActivity(this@NotificationActivity, {
            return@viewProcessActivity UseCaseImpl().getNotifications(currentPage)
        }, {

            // Clearing first means a reload from page 1 replaces the list instead of appending
            // duplicate rows.
            adapter?.clearData()
            adapter?.addMoreInList(it?.data)
            it?.let {
                isLastPage = it.last_page == currentPage
            }
        })
    }

    internal fun getMoreItems() {
        // Incremented before the request so the lambda fetches the next page, e.g. from 1 to 2.
        currentPage++
        adapter?.addLoadingFooter()
        ParaNormalProcess.silentProcessActivity(this@NotificationActivity, {
            return@silentProcessActivity UseCaseImpl().getNotifications(currentPage)
        }, {
            // The footer is removed before appending so that new rows do not land below it.
            adapter?.removeLoadingFooter()
            adapter?.addMoreInList(it?.data)
            it?.let {
                isLastPage = it.last_page == currentPage
            }
            isLoading = false
        })
    }

    override fun onNotificationClicked(model: NotificationModel) {

    }


}
