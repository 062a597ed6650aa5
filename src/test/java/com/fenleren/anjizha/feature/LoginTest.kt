/*
 * Drives the onboarding and login screens against the test server and checks where each flow ends.
 * Each test launches an activity and acts on its views through the shown, type and click
 * extensions. It waits for the next step's view to appear before going on. askCode must run before
 * enterCode, because the code boxes live on the confirm view that askCode waits for. Every
 * successful path ends in loggedInAndRestarted, which checks both the restart intent and the
 * stored start route. The @Before step marks onboarding as done, so most tests start at login.
 */
package com.fenleren.anjizha.feature

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.landing.LandingActivity
import com.fenleren.anjizha.feature.login.LoginActivity
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.fenleren.domain.gateways.preferencesGateways.preferencesGateway
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.EStartRoute
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : ScreenSteps() {

    /**
     * Only exactly VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Returns only once the confirm view shows, so callers can read the code the server sent right
     * after this call.
     */
    private fun askCode(a: Activity, phone: String) {
        a.type(R.id.etPhone, phone)
        a.click(R.id.btnOkInWelcome)
        waitUntil("code step") { a.shown(R.id.viewConfirm) }
    }

    private fun enterCode(a: Activity, code: String) {
        // Puts one character into each of the four boxes, so code must hold at least four
        // characters or substring throws.
        listOf(R.id.etN1, R.id.etN2, R.id.etN3, R.id.etN4).forEachIndexed { i, id -> a.type(id, code.substring(i, i + 1)) }
        a.click(R.id.btnOkInActivation)
    }

    private fun loggedInAndRestarted() {
        // A finished login must restart at the splash with the task cleared, and the saved start
        // route must now be home.
        assertTrue(expect(SplashActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(EStartRoute.HOME_ROUTE, UseCaseImpl().getStartRoute())
    }

    /**
     * Runs before every test, so onboarding has to reset the landing flag itself.
     */
    @Before
    fun onboarded() = UseCaseImpl().completeOnBoarding()

    @Test
    fun onboarding() {
        // Undoes the @Before step for this test only, so the landing pager is shown.
        preferencesGateway.landingStatus = false
        val a = launch(LandingActivity::class.java)
        val pager = a.findViewById<ViewPager>(R.id.vpLanding)
        // From page 0, Next moves to page 1 and reveals Prev, and Prev returns to page 0 and hides
        // it again.
        a.click(R.id.tvNext)
        assertEquals(1, pager.currentItem)
        assertTrue(a.shown(R.id.tvPrev))
        a.click(R.id.tvPrev)
        assertEquals(0, pager.currentItem)
        assertTrue(!a.shown(R.id.tvPrev) && !a.shown(R.id.btnStart))
        // Two clicks from page 0 reach page 2, where Start replaces Next.
        a.click(R.id.tvNext); a.click(R.id.tvNext)
        assertEquals(2, pager.currentItem)
        assertTrue(a.shown(R.id.btnStart) && !a.shown(R.id.tvNext))
        a.click(R.id.btnStart)
        expect(LoginActivity::class.java)
        // Pressing Start must also record onboarding as done, so the start route becomes login.
        assertEquals(EStartRoute.LOGIN_ROUTE, UseCaseImpl().getStartRoute())
        // Next is hidden on the last page, yet performClick still fires it, and login opens again.
        a.click(R.id.tvNext)
        expect(LoginActivity::class.java)
    }

    @Test
    fun knownPhoneLogsIn() {
        val a = launch(LoginActivity::class.java)
        askCode(a, KNOWN_PHONE)
        assertEquals("$CC $KNOWN_PHONE", a.findViewById<TextView>(R.id.tvCurrentPhone).text.toString())
        // Keeps the first code so the resend can be shown to issue a different one.
        val first = server.lastCode(KNOWN_PHONE)!!
        assertTrue(a.shown(R.id.viewTimer) && !a.shown(R.id.viewResendCode))
        // Runs the main looper 61 seconds ahead so the countdown ends and the resend view can be
        // clicked.
        idle(61)
        a.click(R.id.viewResendCode)
        waitUntil("new code") { a.shown(R.id.viewTimer) }
        val code = server.lastCode(KNOWN_PHONE)!!
        assertNotEquals(first, code)
        // Submitting with all boxes empty must put an error on the first box.
        a.click(R.id.btnOkInActivation)
        assertNotNull(a.findViewById<EditText>(R.id.etN1).error)
        // Enters a code that surely differs from the real one: 2222 when the real code is 1111,
        // otherwise 1111.
        enterCode(a, if (code == "1111") "2222" else "1111")
        waitUntil("refusal") { lastToast() == "The code is not correct" }
        // A wrong code keeps the user on the confirm step.
        assertTrue(a.shown(R.id.viewConfirm))
        enterCode(a, code)
        loggedInAndRestarted()
    }

    @Test
    fun newPhoneRegisters() {
        val a = launch(LoginActivity::class.java)
        // A two-digit phone must be refused with an error on the phone field before any code is
        // asked for.
        a.type(R.id.etPhone, "12")
        a.click(R.id.btnOkInWelcome)
        assertNotNull(a.findViewById<EditText>(R.id.etPhone).error)
        val phone = newPhone()
        askCode(a, phone)
        enterCode(a, server.lastCode(phone)!!)
        waitUntil("name step") { a.shown(R.id.viewInfo) }
        // The info step refuses an empty name and then a name without the terms box. It passes
        // only on the third try.
        a.click(R.id.btnOkInInfo)
        assertNotNull(a.findViewById<EditText>(R.id.tieName).error)
        a.type(R.id.tieName, "Nour")
        a.click(R.id.btnOkInInfo)
        assertEquals(a.getString(R.string.must_accept_terms), lastToast())
        a.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        a.click(R.id.btnOkInInfo)
        loggedInAndRestarted()
        // The name typed on the info step must be stored on the server's user for this phone.
        assertEquals("Nour", server.userOf(phone)!!.name)
    }

    private fun googleSignIn(a: Activity, id: String) {
        a.click(R.id.ivLoginWithGoogle)
        // The sign-in intent is only recorded, not run, and the result below is fed back as if the
        // picker had returned.
        val asked = nextStarted()
        // The account carries the given id and the display name that later prefills the info step.
        val account = GoogleSignInAccount.zaa(id, null, "g@example.com", "Gina", null, null, null, 0L, "x", emptySet())
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
    }

    @Test
    fun googleSignIn() {
        // Builds the Google id from a fresh phone number, so this account has no user on the
        // server yet.
        val googleId = "g" + newPhone()
        val a = launch(LoginActivity::class.java)
        googleSignIn(a, googleId)
        waitUntil("account-joined dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOkay) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.account_joined), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        dialog.findViewById<View>(R.id.btnOkay).performClick()
        // After the dialog the social buttons hide and the phone step shows, so the account gets
        // linked through the normal code flow.
        assertTrue(!a.shown(R.id.viewLoginWithSocial) && a.shown(R.id.viewWelcome))
        val phone = newPhone()
        askCode(a, phone)
        enterCode(a, server.lastCode(phone)!!)
        waitUntil("name step") { a.shown(R.id.viewInfo) }
        // The name field is prefilled from the Google account.
        assertEquals("Gina", a.findViewById<EditText>(R.id.tieName).text.toString())
        a.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        a.click(R.id.btnOkInInfo)
        loggedInAndRestarted()
        assertEquals(googleId, server.userOf(phone)!!.providerId)

        // Second pass: with local user data cleared, the same Google id must log in without a
        // code. It must store the token the server holds for that phone.
        UseCaseImpl().clearUserInfo()
        googleSignIn(launch(LoginActivity::class.java), googleId)
        loggedInAndRestarted()
        assertEquals(server.userOf(phone)!!.token, UseCaseImpl().getUserToken())
    }

    @Test
    fun smsCodeReadAutomatically() {
        // An activity that was set up and then destroyed must leave its SMS receiver unregistered.
        val left = Robolectric.buildActivity(LoginActivity::class.java).setup().destroy().get()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.none { it.broadcastReceiver === left.smsBroadcast })
        val a = launch(LoginActivity::class.java)
        askCode(a, KNOWN_PHONE)
        // Sends the SMS-retrieved broadcast with the text of the last message the server sent.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.sms.last().text))
        // One idle second lets the receiver fill the boxes and submit the code.
        idle(1)
        // Index 3 is the fourth character of the code, which must land in the fourth box.
        assertEquals(server.lastCode(KNOWN_PHONE)!![3].toString(), a.findViewById<EditText>(R.id.etN4).text.toString())
        loggedInAndRestarted()
    }
}
