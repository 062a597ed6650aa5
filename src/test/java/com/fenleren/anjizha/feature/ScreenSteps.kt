package com.fenleren.anjizha.feature

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.AppTestBase
import com.fenleren.anjizha.feature.login.LoginActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps shared by LoginTest and HomeTabsTest. */
abstract class ScreenSteps : AppTestBase() {

    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The next started activity, which must be [type]. */
    fun expect(type: Class<*>): Intent = nextStarted().also { assertEquals(type.name, it.component!!.className) }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A login snackbar is showing on [a], and its action opens login. */
    fun askedToLogIn(a: Activity) {
        idle(1)
        views(a.window.decorView).last { it.id == com.google.android.material.R.id.snackbar_action }.performClick()
        expect(LoginActivity::class.java)
        idle(5)
    }

    /** Waits for [n] rows in this list, laid out, the last no loading footer. */
    fun rows(rv: RecyclerView, n: Int) = waitUntil("$n rows") {
        rv.adapter!!.let { it.itemCount == n && it.getItemViewType(n - 1) == it.getItemViewType(0) } && rv.childCount > 0
    }

    /** Clicks [id] inside row [pos] (the row itself when [id] is 0). */
    fun RecyclerView.clickRow(pos: Int, id: Int = 0) {
        scrollToPosition(pos); idle(1)
        val row = findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
    }
}
