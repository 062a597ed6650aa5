package start

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.splash.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test

/**
 * The start (not a test): runs the app in Robolectric, its host, against the server replacement in stubs/server,
 * and walks a fresh install from the splash through onboarding and phone login to home, printing each screen.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
class StartApp : AppTestBase() {
    private fun show(activity: Activity) {
        waitUntil { true }
        println("\n=== ${activity.javaClass.simpleName} ===")
        screenTexts(activity).filter { it.isNotBlank() }.forEach { println("  | $it") }
    }

    @Test
    fun start() {
        println("server replacement: ${server.baseUrl} (socket ${server.socketUrl})")
        show(launch(SplashActivity::class.java))
        val landing = follow()
        show(landing)
        repeat(2) { landing.findViewById<TextView>(R.id.tvNext)!!.performClick(); show(landing) }
        landing.findViewById<Button>(R.id.btnStart)!!.performClick()
        val login = follow()
        show(login)
        login.findViewById<EditText>(R.id.etPhone)!!.setText(KNOWN_PHONE)
        login.findViewById<Button>(R.id.btnOkInWelcome)!!.performClick()
        waitUntil("the code step") { login.findViewById<android.view.View>(R.id.viewConfirm)!!.isShown }
        val code = server.lastCode(KNOWN_PHONE)!!
        println("\n(the user reads the SMS code $code and types it)")
        listOf(R.id.etN1, R.id.etN2, R.id.etN3, R.id.etN4).forEachIndexed { i, id ->
            login.findViewById<EditText>(id)!!.setText(code[i].toString())
        }
        show(login)
        login.findViewById<Button>(R.id.btnOkInActivation)!!.performClick()
        follow()
        val home = follow()
        waitUntil("home's services") { screenTexts(home).size > 8 }
        show(home)
        home.findViewById<BottomNavigationView>(R.id.bnvHome)!!.selectedItemId = R.id.navigation_news
        waitUntil("the news") { screenTexts(home).size > 8 }
        show(home)
    }
}
