/*
 * Checks how the splash screen picks its next screen, both from the stored onboarding and login
 * state and from the extras a notification puts in its launch intent. The second test swaps in a
 * recording task stack builder so the stacks the splash builds can be read back in order.
 */
package com.fenleren.anjizha.feature

import android.content.Intent
import android.widget.ImageView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.RecordingTaskStackBuilder
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.chat.ChatActivity
import com.fenleren.anjizha.feature.home.HomeActivity
import com.fenleren.anjizha.feature.landing.LandingActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.news.details.NewsDetailsActivity
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.EStartRoute
import com.fenleren.entities.models.UnreadMessageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTestBase() {

    @Test
    fun routesByStoredState() {
        // Fresh state with onboarding not done, so landing opens.
        launch(SplashActivity::class.java)
        assertEquals(LandingActivity::class.java.name, nextStarted().component!!.className)

        UseCaseImpl().completeOnBoarding()
        launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // Once logged in the route is home, and the home intent carries an unread-message banner
        // whose image is served by the test server.
        logIn()
        assertEquals(EStartRoute.HOME_ROUTE, UseCaseImpl().getStartRoute())
        launch(SplashActivity::class.java)
        val home = nextStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val banner = home.getParcelableExtra<UnreadMessageModel>("unreadMessage")!!
        assertTrue(banner.adsImage.startsWith(server.baseUrl))

        // Launching home with that intent shows the banner dialog, and tapping the image views its
        // link.
        val activity = launch(HomeActivity::class.java, home)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<ImageView>(R.id.ivBanner).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(banner.adsLink, opened.dataString)

        // Clearing user info drops the route back to login.
        UseCaseImpl().clearUserInfo()
        assertEquals(EStartRoute.LOGIN_ROUTE, UseCaseImpl().getStartRoute())
    }

    @Test
    @Config(shadows = [RecordingTaskStackBuilder::class])
    fun opensWhatANotificationNames() {
        // The recorded list persists across tests, so it is emptied before these launches.
        RecordingTaskStackBuilder.started.clear()
        // Type 2 with request_id must build a chat for that request on top of home.
        launch(SplashActivity::class.java, Intent().putExtra("type", "2").putExtra("request_id", "77"))
        // Type 3 with notifiable_id must build news details on top of home, passing the id as
        // requestId.
        launch(SplashActivity::class.java, Intent().putExtra("type", "3").putExtra("notifiable_id", "3"))
        // Each launch records home first and then its target, so the four intents arrive in this
        // order.
        val (homeUnderChat, chat, homeUnderNews, news) = RecordingTaskStackBuilder.started
        assertEquals(HomeActivity::class.java.name, homeUnderChat.component!!.className)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(77, chat.getIntExtra("requestId", 0))
        assertEquals(HomeActivity::class.java.name, homeUnderNews.component!!.className)
        assertEquals(NewsDetailsActivity::class.java.name, news.component!!.className)
        assertEquals(3, news.getIntExtra("requestId", 0))
    }
}
