package com.fenleren.anjizha

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenleren.domain.core.casesHandler.Results
import com.fenleren.domain.gateways.serverGateways.ServerSettings
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.UserModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.FakeServer
import java.time.Duration

/**
 * Runs each test in Robolectric against one server replacement (stubs/server) on a free local port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val server: FakeServer by lazy { FakeServer().start() }
        const val CC = "+966"
        const val KNOWN_PHONE = "500000001"
        private var phones = 0
        /** A phone number that no earlier test has used. */
        fun newPhone(): String = String.format(java.util.Locale.ROOT, "5%08d", System.nanoTime() % 10_000_000 * 10 + phones++ % 10)
    }

    @Before
    fun pointAtServer() {
        ServerSettings.baseUrl = server.baseUrl
        ServerSettings.socketUrl = server.socketUrl
    }

    /** Runs the main looper, its clock moving, until [done] holds (at most ten seconds). */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(15)
        }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity the app started, waited for. */
    fun nextStarted(): Intent {
        var next: Intent? = null
        waitUntil("an activity to start") {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null
        }
        return next!!
    }

    /** Starts the activity that the app asked for last. */
    fun follow(): Activity {
        val intent = nextStarted()
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Logs [phone] in through the app's own use cases, as the login screen does. */
    fun logIn(phone: String = KNOWN_PHONE): UserModel = runBlocking {
        val useCase = UseCaseImpl()
        useCase.checkPhone(CC, phone, "")
        val user = useCase.confirmPhone(CC, phone, server.lastCode(phone)!!)
        ((if ((user as Results.Success).value == null) useCase.register(CC, phone, "Tester", null, null) else user)
            as Results.Success).value!!
    }

    /** A new service request of the logged-in user, taken by employee 1 when [taken]. */
    fun newRequest(taken: Boolean = true): Int =
        runBlocking { (UseCaseImpl().requestService(11, "service") as Results.Success).value!!.id }
            .also { if (taken) server.assignEmployee(it, 1) }

    /** Every shown text under [view], for asserting what a screen displays. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(activity: Activity) = texts(activity.window.decorView)
}

/** Keeps the stacks that TaskStackBuilder would start; Robolectric on SDK 35 records none of them. */
@org.robolectric.annotation.Implements(android.app.TaskStackBuilder::class)
class RecordingTaskStackBuilder {
    @org.robolectric.annotation.RealObject
    lateinit var real: android.app.TaskStackBuilder

    @org.robolectric.annotation.Implementation
    fun startActivities() {
        started += real.intents.toList()
    }

    companion object {
        val started = mutableListOf<Intent>()
    }
}
