/*
 * Checks two shared UI rules under Robolectric: ValidationLayer's field checks and the point at
 * which PaginationScrollListener asks for a page. The validation test feeds texts to an EditText
 * and a TextInputLayout, then reads back the error each check sets or clears. The paging test
 * measures and lays out a real RecyclerView, then counts loadMoreItems calls after one scroll
 * callback.
 */
package com.fenleren.anjizha.core

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.utilities.PaginationScrollListener
import com.fenleren.anjizha.core.utilities.ValidationLayer
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * The app theme wraps the context because Material's TextInputLayout checks for a suitable
     * theme.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun validation() {
        val field = EditText(ctx)
        // Only spaces count as empty, so this field fails and gets the required error.
        field.setText("  ")
        assertFalse(ValidationLayer.validateEmpty(field))
        assertEquals(ctx.getString(R.string.core_field_required), field.error)
        field.setText("x")
        assertTrue(ValidationLayer.validateEmpty(field))
        assertNull(field.error)

        field.setText("")
        assertFalse(ValidationLayer.validatePhone(field))
        assertEquals(ctx.getString(R.string.core_field_required), field.error)
        // A too short number, a number with a letter, and a too long number each fail with the
        // invalid-phone error, not the required one.
        for (bad in listOf("50000", "5000000a1", "5000000000000000")) {
            field.setText(bad)
            assertFalse(bad, ValidationLayer.validatePhone(field))
            assertEquals(ctx.getString(R.string.core_invalid_phone), field.error)
        }
        field.setText("500000001")
        assertTrue(ValidationLayer.validatePhone(field))
        assertNull(field.error)

        val layout = TextInputLayout(ctx)
        // The two-argument overload puts its error on the layout, not on the field.
        field.setText("12")
        assertFalse(ValidationLayer.validatePhone(layout, field))
        assertEquals(ctx.getString(R.string.core_invalid_phone), layout.error)
        // The full form with a plus sign and country code passes the layout check.
        field.setText("+966500000001")
        assertTrue(ValidationLayer.validatePhone(layout, field))
        assertNull(layout.error)
    }

    /** How often the listener asks for a page, scrolled in a 1000px list of [rows] 100px rows. */
    private fun loads(rows: Int, last: Boolean = false, loading: Boolean = false): Int {
        val manager = LinearLayoutManager(ctx)
        val list = RecyclerView(ctx).apply {
            layoutManager = manager
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = rows
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(
                    View(ctx).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
            }
            // An exact 100 by 1000 measure and layout let the 100px rows fill exactly ten slots on
            // screen.
            measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
            layout(0, 0, 100, 1000)
        }
        var asked = 0
        // Calls onScrolled directly with a 10px downward delta, without moving the list.
        object : PaginationScrollListener(manager) {
            override fun loadMoreItems() { asked++ }
            override fun isLastPage() = last
            override fun isLoading() = loading
        }.onScrolled(list, 0, 10)
        return asked
    }

    @Test
    fun paging() {
        // Ten rows exactly fill 1000px, so the last row is on screen and one page is asked for.
        assertEquals(1, loads(10))
        assertEquals(0, loads(10, last = true))
        assertEquals(0, loads(10, loading = true))
        // With 30 rows the last rows lie below the screen, and no page is requested.
        assertEquals(0, loads(30))
        // An empty list requests nothing.
        assertEquals(0, loads(0))
    }
}
