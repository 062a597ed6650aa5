/*
 * Walks the home screen's bottom-navigation tabs and the screens they open, using ScreenSteps
 * helpers to launch activities, wait for rows and read the intents they start. pagesIn checks the
 * paging these lists share: a first page of at least server.perPage rows, then the rest after
 * scrolling to the end. A visitor gets a login prompt instead of the member-only actions. A
 * logged-in user reaches the terms screen, whose intent extras carry the type and id of what is
 * asked for.
 */
package com.fenleren.anjizha.feature

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.news.details.NewsDetailsActivity
import com.fenleren.anjizha.feature.subCategory.ServiceTermsActivity
import com.fenleren.anjizha.feature.subCategory.SubCategoryActivity
import com.fenleren.entities.models.HomeServiceModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomeTabsTest : ScreenSteps() {

    private fun tab(home: Activity, item: Int) {
        // Setting the selected id runs the same listener a tap would, and idle(1) lets the tab's
        // screen settle.
        home.findViewById<BottomNavigationView>(R.id.bnvHome).selectedItemId = item
        idle(1)
    }

    /** A list that shows a first page, then pages in to [all] rows when scrolled to its end. */
    private fun pagesIn(rv: RecyclerView, all: Int) {
        waitUntil("first page") { rv.adapter!!.itemCount >= server.perPage }
        // Scrolling to the last loaded row asks for the next page.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        rows(rv, all)
    }

    /** Terms were opened for [type] [id]. */
    private fun termsOpened(type: String, id: Int) = expect(ServiceTermsActivity::class.java).let {
        assertEquals(type, it.getStringExtra("serviceType"))
        assertEquals(id, it.getIntExtra("targetId", -1))
    }

    @Test
    fun visitorBrowsesAndIsAskedToLogIn() {
        launch(LoginActivity::class.java).findViewById<View>(R.id.tvVisitor).performClick()
        val home = follow()
        val rv = home.findViewById<RecyclerView>(R.id.rvHomeServices)
        rows(rv, 4)
        assertTrue(texts(rv).contains("Plumbing"))
        tab(home, R.id.navigation_orders)
        askedToLogIn(home)
        // The refused orders tab leaves the home tab selected.
        assertEquals(R.id.navigation_home, home.findViewById<BottomNavigationView>(R.id.bnvHome).selectedItemId)
        rv.clickRow(0, R.id.btnAskForQuestion)
        askedToLogIn(home)
        tab(home, R.id.navigation_more)
        home.findViewById<View>(R.id.ivNotification).performClick()
        askedToLogIn(home)
        home.findViewById<View>(R.id.viewMessages).performClick()
        askedToLogIn(home)
    }

    @Test
    fun homeTab() {
        logIn()
        val home = launch(HomeActivity::class.java)
        val rv = home.findViewById<RecyclerView>(R.id.rvHomeServices)
        pagesIn(rv, 5)
        val results = home.findViewById<RecyclerView>(R.id.rvSearchResult)
        // A search with no match shows a toast instead of rows; a partial word then matches one
        // service.
        home.findViewById<EditText>(R.id.etSearchHome).setText("zzz")
        home.findViewById<View>(R.id.btnSearchHome).performClick()
        waitUntil("no results") { lastToast() == home.getString(R.string.home_no_results) }
        home.findViewById<EditText>(R.id.etSearchHome).setText("leak")
        home.findViewById<View>(R.id.btnSearchHome).performClick()
        rows(results, 1)
        assertEquals(listOf("Leak repair"), texts(results))
        results.clickRow(0)
        termsOpened("service", 11)
        rv.clickRow(0, R.id.btnAskForService)
        // Asking for a service passes the whole category model, and its id is checked.
        assertEquals(1, expect(SubCategoryActivity::class.java).getParcelableExtra<HomeServiceModel>("relatedModel")!!.id)
        rv.clickRow(0, R.id.btnAskForQuestion)
        termsOpened("question", 1)
    }

    @Test
    fun subCategories() {
        val a = launch(SubCategoryActivity::class.java,
            Intent().putExtra("relatedModel", HomeServiceModel(1, "Plumbing", "", 4f, 5)))
        val rv = a.findViewById<RecyclerView>(R.id.rvSubCategory)
        pagesIn(rv, 5)
        assertTrue(texts(rv).contains("Pump service"))
        // All five rows fit in the pages loaded, so the screen marks its last page.
        assertTrue((a as SubCategoryActivity).isLastPage)
        rv.clickRow(0)
        // Without login the row asks the user to log in; after logIn the same row opens the terms.
        askedToLogIn(a)
        logIn()
        rv.clickRow(0)
        termsOpened("service", 11)
    }

    @Test
    fun serviceTerms() {
        val user = logIn()
        val terms = Intent().putExtra("isService", true).putExtra("serviceType", "service").putExtra("targetId", 12)
        val sent = server.requests.size
        val refused = launch(ServiceTermsActivity::class.java, terms)
        refused.findViewById<View>(R.id.btnRefuse).performClick()
        assertTrue(refused.isFinishing)
        val a = launch(ServiceTermsActivity::class.java, terms)
        waitUntil("terms") { a.findViewById<TextView>(R.id.tvServiceTerms).text.contains("Water heater") }
        // Waiting a moment after the terms load checks that just viewing them sends no request.
        idle(1)
        assertEquals(sent, server.requests.size)
        a.findViewById<View>(R.id.btnOk).performClick()
        waitUntil("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOkay) != null }
        val request = server.requests.last()
        // The new request records the type and target from the intent and the logged-in user's
        // token.
        assertEquals(listOf("service", 12, user.token), listOf(request.type, request.targetId, request.user.token))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOkay).performClick()
        // Closing the success dialog restarts home on a cleared task and finishes the terms
        // screen.
        assertTrue(expect(HomeActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(a.isFinishing)
    }

    @Test
    fun newsTab() {
        logIn()
        val home = launch(HomeActivity::class.java)
        tab(home, R.id.navigation_news)
        val rv = home.findViewById<RecyclerView>(R.id.rvNews)
        pagesIn(rv, 5)
        rv.clickRow(1)
        // The details screen is launched with the intent the list row started.
        val details = launch(NewsDetailsActivity::class.java, expect(NewsDetailsActivity::class.java))
        assertEquals("New painters", details.findViewById<TextView>(R.id.tvTitle).text.toString())
        rv.clickRow(0, R.id.btnAskForService)
        termsOpened("news", 1)
        // Opened with only a request id, the screen fetches the news item by that id.
        val byId = launch(NewsDetailsActivity::class.java, Intent().putExtra("requestId", 3))
        waitUntil("news 3") { byId.findViewById<TextView>(R.id.tvTitle).text.toString() == "Night service" }
        byId.findViewById<View>(R.id.btnAskForService).performClick()
        termsOpened("news", 3)
    }

    @Test
    fun employeesTab() {
        logIn()
        val home = launch(HomeActivity::class.java)
        tab(home, R.id.navigation_employee)
        val rv = home.findViewById<RecyclerView>(R.id.rvEmployee)
        pagesIn(rv, 5)
        // The lower-case query matches names regardless of case and narrows the list to two
        // employees.
        home.findViewById<EditText>(R.id.etSearchEmployee).setText("ahmed")
        home.findViewById<View>(R.id.btnSearchEmployee).performClick()
        rows(rv, 2)
        assertTrue(texts(rv).containsAll(listOf("Ahmed Ali", "Ahmed Fahd")))
        assertFalse(texts(rv).contains("Omar Saleh"))
        rv.clickRow(1, R.id.btnAskForServiceFromEmployee)
        termsOpened("employee", 5)
    }
}
