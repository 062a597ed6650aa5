/*
 * Exercises the More tab and the screens it leads to: settings links, language switching, visitor
 * versus logged-in layout, logout, paged notifications, the about and terms text, and the tech
 * numbers dialer. Most checks read the intent a screen starts through nextStarted rather than
 * running it. assertRestart requires that intent to be a task-clearing restart at the splash. The
 * click and text extensions used here are the internal ones declared in OrdersTest.kt.
 */
package com.fenleren.anjizha.feature

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.aboutApp.AboutAppActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.more.TechNumbersActivity
import com.fenleren.anjizha.feature.notifications.NotificationActivity
import com.fenleren.anjizha.feature.notifications.NotificationAdapter
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MoreTest : AppTestBase() {

    /**
     * Waits for the logout row to exist in the layout, whatever its visibility, so it serves for
     * visitors and users alike.
     */
    private fun more() = home(R.id.navigation_more, R.id.viewLogOut)

    /**
     * Returns the restart intent so a caller can launch the splash with it.
     */
    private fun assertRestart(): Intent = nextStarted().also {
        assertEquals(SplashActivity::class.java.name, it.component!!.className)
        assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun settings() {
        logIn(newPhone())
        // One employee message on a new request must show as an unread count of 1.
        server.employeeSays(newRequest(), "Hello")
        val more = more()
        val badge = more.findViewById<TextView>(R.id.tvUnreadMessage)
        waitUntil("the unread badge") { badge.visibility == View.VISIBLE && badge.text == "1" }

        more.click(R.id.viewNotifications)
        // Notification settings are opened for this app's own package.
        assertEquals(more.packageName, nextStarted().getStringExtra("android.provider.extra.APP_PACKAGE"))
        more.click(R.id.viewShare)
        val share = nextStarted()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.fenleren.anjizha"))

        // Opens the language dialog and taps the one of its two rows whose text matches
        // [language].
        fun pick(language: Int) {
            more.click(R.id.viewChangeLanguage)
            val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvSingleSelect)
            waitUntil("languages") { rows.childCount == 2 }
            (0 until 2).map { rows.getChildAt(it) as TextView }.first { it.text == more.getString(language) }.performClick()
        }
        // Choosing the language already in use only shows a toast, while choosing the other one
        // restarts the app.
        pick(R.string.arabic)
        assertEquals(more.getString(R.string.you_selected_current_language), lastToast())
        pick(R.string.english)
        // Relaunching the splash with the restart intent shows the English locale and the
        // left-to-right layout in effect.
        val splash = launch(SplashActivity::class.java, assertRestart())
        assertEquals("en", splash.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_LTR, splash.window.decorView.layoutDirection)
    }

    @Test
    fun visitorOrAccount() {
        // Without logIn the user is a visitor, so the account block is gone and the visitor block
        // shows.
        val visitor = more()
        assertEquals(View.GONE, visitor.findViewById<View>(R.id.viewMyAccount).visibility)
        assertEquals(View.VISIBLE, visitor.findViewById<View>(R.id.viewVisitorAccount).visibility)
        visitor.click(R.id.viewLogIn)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        logIn(newPhone())
        val user = more()
        assertEquals(View.VISIBLE, user.findViewById<View>(R.id.viewMyAccount).visibility)
        assertEquals(View.GONE, user.findViewById<View>(R.id.viewVisitorAccount).visibility)
        user.click(R.id.ivNotification)
        assertEquals(NotificationActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun logOut() {
        val phone = newPhone()
        logIn(phone)
        // The same list object is polled after logout, so the server has to clear it in place.
        val devices = server.userOf(phone)!!.devices
        assertEquals(1, devices.size)
        more().click(R.id.viewLogOut)
        assertRestart()
        // Logout empties the stored token.
        assertEquals("", UseCaseImpl().getUserToken())
        waitUntil("the device forgotten") { devices.isEmpty() }
    }

    @Test
    fun notificationsPageIn() {
        logIn(newPhone())
        // Five service requests each lead to one notification.
        repeat(5) { runBlocking { UseCaseImpl().requestService(11, "service") } }
        // Expected titles, newest first, built from the ids of the last five requests.
        val titles = server.requests.takeLast(5).reversed().map { "Request #${it.id} received" }
        val screen = launch(NotificationActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        waitUntil("both pages") { (list.adapter as NotificationAdapter).list.map { it?.title } == titles }
        // The adapter can hold the data before the list lays out any row, so rows are awaited
        // separately.
        waitUntil("rows") { list.childCount > 0 }
        assertTrue(texts(list.getChildAt(0)).contains(titles[0]))
    }

    @Test
    fun aboutAndTermsShowServerText() {
        // The two targetType values load two different server texts into the same view.
        val about = launch(AboutAppActivity::class.java, Intent().putExtra("targetType", 1))
        waitUntil("about text") { about.text(R.id.tvInfo).trim() == "تطبيق لطلب الخدمات المنزلية" }
        val terms = launch(AboutAppActivity::class.java, Intent().putExtra("targetType", 2))
        waitUntil("terms text") { terms.text(R.id.tvInfo).trim() == "الشروط والأحكام" }
        for ((icon, site) in listOf(R.id.ivSocialTwitter to "twitter", R.id.ivSocialInsta to "instagram", R.id.ivSocialFace to "facebook"))
            // Each icon may need the page to finish loading, so it is clicked until it starts an
            // intent, whose data must be that site's link.
            assertEquals("https://example.com/$site", clickUntilStarted(terms.findViewById(icon)).dataString)
    }

    @Test
    fun techNumbersDial() {
        val screen = launch(TechNumbersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvTechNumbers)
        // The server lists two numbers, and the second row is the one dialed.
        waitUntil("numbers") { list.childCount == 2 }
        assertTrue(texts(list.getChildAt(1)).containsAll(listOf("Payments", "0500000200")))
        list.getChildAt(1).performClick()
        val dial = nextStarted()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0500000200", dial.dataString)
    }
}
