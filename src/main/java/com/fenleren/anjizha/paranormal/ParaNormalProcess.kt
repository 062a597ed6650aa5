/*
 * Every public entry point ends in launchProcess, which passes an onDone step plus success and
 * error callbacks. The loading variant opens a modal progress dialog and closes it in onDone. The
 * view variants go through viewProcess, which keeps one tagged overlay FrameLayout on the host
 * view and reuses it across calls. The silent variants pass an empty onDone and only log errors.
 * onDone always runs before the success or error callback, so the overlay is hidden first and may
 * then show again with the empty or error message.
 */
package com.fenleren.anjizha.paranormal

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.core.extentions.toasting
import com.fenleren.domain.core.casesHandler.Results
import com.fenleren.entities.base.PaginationModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Runs a use case on IO and hands its value to the success callback on the main thread, with the
 * screen's feedback chosen by the function. The work belongs to the activity's (or the fragment
 * view's) scope, so nothing runs after it is gone.
 */
object ParaNormalProcess {

    /**
     * A modal progress while the call runs; an error is shown in a toast.
     */
    fun <T> loadingProcessActivity(
        context: BaseActivity,
        useCase: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) {
        // Shown before the work starts and not cancelable, so the user cannot close it while the
        // call runs.
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            show()
        }
        // onDone also runs when the scope is cancelled, so it dismisses only a dialog that is
        // still showing in an activity that is not destroyed.
        launchProcess(context.scopeMain, useCase, { if (dialog.isShowing && !context.isDestroyed) dialog.dismiss() }, onSuccess) {
            // A null error message falls back to the general error string.
            context.toasting(it ?: context.getString(R.string.core_error_general))
        }
    }

    /**
     * Progress in the screen itself, then an empty state when the value has no rows, or the error.
     */
    fun <T> viewProcessActivity(
        context: BaseActivity,
        useCase: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) = viewProcess(context.scopeMain, context.findViewById(android.R.id.content), true, useCase, onSuccess)

    /**
     * Like viewProcessActivity but never shows the empty state; errors still appear in the
     * overlay.
     */
    fun <T> viewProcessActivityWithIgnoreEmptyView(
        context: BaseActivity,
        useCase: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) = viewProcess(context.scopeMain, context.findViewById(android.R.id.content), false, useCase, onSuccess)

    /**
     * A fragment without a view gives a null host, so no overlay is shown, though the callbacks
     * still run.
     */
    fun <T> viewProcessFragment(
        fragment: BaseFragment,
        paraOperation: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) = viewProcess(fragment.scopeMain, fragment.view as? ViewGroup, true, paraOperation, onSuccess)

    /**
     * No feedback; an error is only logged.
     */
    fun <T> silentProcessActivity(
        context: BaseActivity,
        call: suspend () -> Results<T>,
        success: (T?) -> Unit
    ) = launchProcess(context.scopeMain, call, {}, success) { Timber.e("silentProcessActivity error: $it") }

    /**
     * Used for next-page loads, where the list's own footer stands in for feedback.
     */
    fun <T> silentProcessFragment(
        fragment: BaseFragment,
        paraOperation: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) = launchProcess(fragment.scopeMain, paraOperation, {}, onSuccess) { Timber.e("silentProcessFragment error: $it") }

    private fun <T> viewProcess(
        scope: CoroutineScope,
        host: ViewGroup?,
        showEmpty: Boolean,
        useCase: suspend () -> Results<T>,
        onSuccess: (T?) -> Unit
    ) {
        // Reuses an overlay already on the host, so repeated loads do not stack overlays.
        val state = host?.let { stateView(it) }
        // Both strings are read before launching, so the callbacks need no context.
        val noData = host?.context?.getString(R.string.core_no_data)
        val failed = host?.context?.getString(R.string.core_error_general)
        state?.show(loading = true, message = null)
        // onDone hides the overlay; success or error may then show it again with a message.
        launchProcess(scope, useCase, { state?.show(loading = false, message = null) }, { value ->
            onSuccess(value)
            // onSuccess runs first, so the screen is filled even when the empty message then
            // covers it, e.g. a PaginationModel whose data is empty.
            if (showEmpty && hasNoRows(value)) state?.show(false, noData)
        }) { message ->
            state?.show(false, message ?: failed)
        }
    }

    /**
     * A use case that throws counts as an error with the exception's message.
     */
    private fun <T> launchProcess(
        scope: CoroutineScope,
        useCase: suspend () -> Results<T>,
        onDone: () -> Unit,
        onSuccess: (T?) -> Unit,
        onError: (String?) -> Unit
    ) {
        // The callbacks run in the scope's own context; only the use case itself moves to IO.
        scope.launch {
            val result = try {
                withContext(Dispatchers.IO) { useCase() }
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so a cancelled job ends quietly instead of reaching
                // onError.
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                // The exception's message can be null, and the callers then fall back to their
                // general error string.
                Results.Error(e.message)
            } finally {
                // Runs on success, on error and on cancellation, always before the result is
                // dispatched.
                onDone()
            }
            when (result) {
                is Results.Success -> onSuccess(result.value)
                is Results.Error -> onError(result.message)
            }
        }
    }

    /**
     * Null counts as empty, and any value that is not a collection or page counts as having rows,
     * e.g. a single order model gives false.
     */
    private fun hasNoRows(value: Any?) = when (value) {
        null -> true
        is Collection<*> -> value.isEmpty()
        is PaginationModel<*> -> value.data.isEmpty()
        else -> false
    }

    /**
     * Marks the overlay, so stateView can find it among the host's children.
     */
    private const val STATE_TAG = "paraNormalState"

    /**
     * The overlay (a progress bar and a message) that the screen's content frame holds on top.
     */
    private fun stateView(host: ViewGroup): FrameLayout {
        (0 until host.childCount).map { host.getChildAt(it) }.firstOrNull { it.tag == STATE_TAG }
            ?.let { return it as FrameLayout }
        val context = host.context
        return FrameLayout(context).apply {
            tag = STATE_TAG
            // The progress bar must stay child 0 and the text child 1, because show() looks them
            // up by index.
            addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER))
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                // Converts 24 dp to pixels, e.g. a density of 3 gives 72 px.
                val padding = (24 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.CENTER))
            // Added at the host's full size, so the overlay covers its content.
            host.addView(this, ViewGroup.LayoutParams(MATCH, MATCH))
        }
    }

    private fun FrameLayout.show(loading: Boolean, message: String?) {
        getChildAt(0).visibility = if (loading) View.VISIBLE else View.GONE
        (getChildAt(1) as TextView).apply {
            text = message
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
        // With no loading and no message, the whole overlay is hidden and the content shows
        // through.
        visibility = if (loading || message != null) View.VISIBLE else View.GONE
        // Moves the overlay to the last child so it draws above views added after it; stateView
        // finds it by tag, so the changed index does not matter.
        bringToFront()
    }

    private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
}
