/*
 * Declares file-level helpers shared by the feature tests and tests the orders tab and the rating
 * screen. home opens HomeActivity on a bottom tab and waits for a view that marks the tab ready.
 * clickUntilStarted keeps clicking until an activity start is recorded. tab selects an orders tab
 * and walks nested fragment managers to reach that tab's list. The first test checks paging,
 * payment display and the details screen. The second walks the rating form's checks before a
 * rating is accepted.
 */
package com.fenleren.anjizha.feature

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.feature.orderDetails.OrderDetailsActivity
import com.fenleren.anjizha.feature.orders.ordersList.OrdersAdapter
import com.fenleren.anjizha.feature.successOrder.SuccessOrderActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.willy.ratingbar.ScaleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Internal so other test files in this package share it; LoginTest keeps a private copy of its
 * own.
 */
internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** HomeActivity on the bottom tab [item]. */
internal fun AppTestBase.home(item: Int, ready: Int): HomeActivity = launch(HomeActivity::class.java).also {
    // Setting the selected item switches the tab. [ready] is a view from that tab, so finding it
    // shows the tab has been inflated.
    it.findViewById<BottomNavigationView>(R.id.bnvHome).selectedItemId = item
    waitUntil("tab") { it.findViewById<View>(ready) != null }
}

/** Clicks [v] until it starts an activity (it may wait for a load). */
internal fun AppTestBase.clickUntilStarted(v: View): Intent {
    var started: Intent? = null
    // Each poll clicks again and reads the application's next started activity. The first non-null
    // one ends the wait and is returned.
    waitUntil("a start") { v.performClick(); started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
    return started!!
}

class OrdersTest : AppTestBase() {

    private fun tab(home: HomeActivity, position: Int): RecyclerView {
        home.findViewById<TabLayout>(R.id.tlOrders).getTabAt(position)!!.select()
        var list: RecyclerView? = null
        waitUntil("orders tab $position") {
            // The nav host's first child fragment is the orders screen. Its own child manager
            // holds one fragment per tab, tagged f followed by the position.
            val orders = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
            list = orders.childFragmentManager.findFragmentByTag("f$position")?.view?.findViewById(R.id.rvOrders)
            list != null
        }
        return list!!
    }

    /**
     * Null entries stay null, so a list still holding a placeholder does not match the expected
     * ids.
     */
    private fun ids(list: RecyclerView) = (list.adapter as OrdersAdapter).list.map { it?.id }

    @Test
    fun listsByStatusInPagesAndOpensDetails() {
        logIn(newPhone())
        val request = newRequest()
        // Six orders costing 100 to 600, all for the same two services.
        val ids = (1..6).map { server.sendOrder(request, "${it}00", listOf("Wash", "Dry")) }
        // Only the first order moves to current with online payment, so the other five stay in the
        // new tab.
        server.orders.first { it.id == ids[0] }.apply { status = "current"; paymentType = "online" }
        val home = home(R.id.navigation_orders, R.id.tlOrders)

        val fresh = tab(home, 0)
        // The new tab expects ids[1] to ids[5], newest first.
        val newest = ids.drop(1).reversed()
        waitUntil("two pages of new orders") { ids(fresh) == newest }
        val row = fresh.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("# ${newest[0]}", row.findViewById<TextView>(R.id.tvOrderNo).text.toString())
        // A new order shows no payment row, while the current one below does.
        assertEquals(View.GONE, row.findViewById<View>(R.id.viewOrderPayment).visibility)

        val current = tab(home, 1)
        waitUntil("current orders") { ids(current) == listOf(ids[0]) }
        val paid = current.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.viewOrderPayment).visibility)
        assertEquals("online", paid.findViewById<TextView>(R.id.tvOrderPayment).text.toString())

        paid.performClick()
        val details = follow() as OrderDetailsActivity
        waitUntil("details") { details.text(R.id.tvOrderCost).isNotEmpty() }
        assertEquals("# ${ids[0]}", details.text(R.id.tvOrderNo))
        // The date is compared with today in yyyy-MM-dd, since the order was just made.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()), details.text(R.id.tvOrderDate))
        assertEquals("current", details.text(R.id.tvOrderStatus))
        assertEquals("online", details.text(R.id.tvOrderPayment))
        // The first order was sent with cost 100.
        assertEquals("100 ${details.getString(R.string.sar)}", details.text(R.id.tvOrderCost))
        // Services are numbered from 1, one per line.
        assertEquals("1 - Wash\n2 - Dry", details.text(R.id.tvOrderServices))
    }

    @Test
    fun ratesTheOrderWithComment() {
        logIn(newPhone())
        val request = newRequest()
        val rate = launch(SuccessOrderActivity::class.java, Intent().putExtra("requestId", request)
            .putExtra("employeeID", 1).putExtra("employeeName", "Omar"))
        // The employeeID extra is shown after a NO: prefix.
        assertEquals("NO:1", rate.text(R.id.tvEmpId))
        assertEquals("https://example.com/facebook", clickUntilStarted(rate.findViewById(R.id.ivSocialFace)).dataString)

        rate.click(R.id.btnChangeView)
        rate.click(R.id.btnConfirm)
        // Confirming with an empty comment must set an error on the comment's layout.
        assertNotNull(rate.findViewById<TextInputLayout>(R.id.tilComment).error)
        rate.findViewById<TextView>(R.id.tieComment).text = "Quick and tidy"
        rate.click(R.id.btnConfirm)
        // With a comment but no rating, the server's refusal shows as a toast and the screen stays
        // open.
        waitUntil("the unrated order refused") { lastToast()?.contains("rating") == true }
        assertFalse(rate.isFinishing)

        // A 2-star rating succeeds: the screen finishes and the server stores both the rating and
        // the comment.
        rate.findViewById<ScaleRatingBar>(R.id.srbMake).rating = 2f
        rate.click(R.id.btnConfirm)
        waitUntil("rated") { rate.isFinishing }
        assertEquals(rate.getString(R.string.success_rate), lastToast())
        assertEquals(2f, server.request(request).rating)
        assertEquals("Quick and tidy", server.request(request).comment)
    }
}
