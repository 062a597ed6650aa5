/*
 * Shows the user's messages in a paged list, reloading from page 1 on each resume and on
 * pull-to-refresh, and appending further pages as the list is scrolled. launching and getMoreItems
 * share currentPage, isLoading and isLastPage with the scroll listener, which reads the two flags
 * to decide whether to ask for more. A tapped message opens ChatActivity with its request, room
 * and employee details as extras.
 */
package com.fenleren.anjizha.feature.messages

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.customViews.CustomLinearLayoutManager
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.MessagesModel

class MessagesActivity : BaseActivity(), MessagesAdapter.OnMessagesClicked {
    override fun layoutResource() = R.layout.activity_messages
    /**
     * The activity itself is the click listener, so taps reach onMessageClicked.
     */
    private var adapter: MessagesAdapter? = MessagesAdapter(mutableListOf(), this)
    private var currentPage = 1
    var isLoading: Boolean = false
    var isLastPage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity(this)
        setToolbar(this, getString(R.string.messages))

        setUpView()
        findViewById<SwipeRefreshLayout>(R.id.strMessages).setOnRefreshListener {
            launching()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so this makes the first load and reloads the list
        // whenever the screen comes back.
        launching()
    }
    private fun setUpView() {
        // One layout manager is handed both to the scroll listener and to the RecyclerView, so the
        // listener measures the list it watches.
        val linearLayoutManager = CustomLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvMessages)?.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@MessagesActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@MessagesActivity.isLoading
            }

            override fun loadMoreItems() {
                // Set before the request so the listener asks for no second page while this one is
                // loading.
                this@MessagesActivity.isLoading = true
                getMoreItems()
            }
        })
        findViewById<RecyclerView>(R.id.rvMessages)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvMessages)?.adapter = adapter
    }

    private fun launching() {
        // The refresh spinner is hidden at once rather than when the result arrives.
        findViewById<SwipeRefreshLayout>(R.id.strMessages)?.isRefreshing = false
        currentPage = 1
        ParaNormalProcess.viewProcessActivity(this, { UseCaseImpl().getMessages(currentPage) }) {
            adapter?.clearData()
            adapter?.addMoreInList(it?.data)
            // If the server reports last_page 1, isLastPage becomes true and scrolling loads no
            // more. A null result leaves the flag unchanged.
            if (it != null) isLastPage = it.last_page == currentPage
        }
    }

    fun getMoreItems() {
        // For example, after pages 1 and 2 are shown this asks for page 3. The footer row stays
        // until the callback removes it.
        currentPage = currentPage.plus(1)
        adapter?.addLoadingFooter()
        ParaNormalProcess.silentProcessActivity(this, { UseCaseImpl().getMessages(currentPage) }, {
            adapter?.removeLoadingFooter()
            adapter?.addMoreInList(it?.data)
            // A failed page is asked for again on the next scroll.
            if (it != null) isLastPage = it.last_page == currentPage else currentPage--
            isLoading = false
        })
    }

    override fun onMessageClicked(model: MessagesModel) {
        // isRequestActive is true only when status is exactly "approved".
        val pairs = arrayOf<Pair<String, Any?>>(
            "requestId" to model.id,
            "isRequestActive" to (model.status == "approved"),
            "roomId" to model.currentRoomId,
            "employeeID" to model.employeeId,
            "employeeName" to model.employeeName,
            "employeeImage" to model.employeeImage,
            "employeeRATE" to model.employeeRate,
            "isShowEndOrder" to model.isShowEndOrder
        )
        val intent = Intent(this, ChatActivity::class.java)
        for (pair in pairs) {
            Log.e("STARTAC", " ${pair.first}  ${pair.second}")
            // Each value goes to the matching typed putExtra overload. A null value matches no
            // branch and, like any other type, throws IllegalStateException.
            when (val value = pair.second) {
                is String -> intent.putExtra(pair.first, value)
                is Int -> intent.putExtra(pair.first, value)
                is Double -> intent.putExtra(pair.first, value)
                is Boolean -> intent.putExtra(pair.first, value)
                is Parcelable -> intent.putExtra(pair.first, value)
                else -> throw IllegalStateException("unDefined Type in Intent")
            }
        }
        startActivity(intent)
    }

}
