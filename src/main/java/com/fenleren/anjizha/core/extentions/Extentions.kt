/*
 * Small helpers shared by the screens: null-tolerant visibility toggles, field reading, toasts,
 * status bar and toolbar setup, focus chaining for code fields, a log-in prompt, typed intent
 * extras and Glide image loading. Each receiver-style helper also has a plain function form. That
 * form carries a distinct JVM name because it would otherwise compile to the same signature as the
 * extension, and it simply forwards to the extension.
 */
package com.fenleren.anjizha.core.extentions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.fenleren.anjizha.R
import com.fenleren.anjizha.feature.login.LoginActivity
import com.google.android.material.snackbar.Snackbar

// Views

fun View?.gone() {
    // A null view is ignored, so callers can pass optional views without checks.
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View?) {
    view.gone()
}

@JvmName("visibleView")
fun visible(view: View?) {
    view.visible()
}

@JvmName("invisibleView")
fun invisible(view: View?) {
    view.invisible()
}

/**
 * The field's text without surrounding spaces; "" for a missing field.
 */
fun EditText?.value(): String = this?.text?.toString()?.trim() ?: ""

/**
 * Only 1 is true; 0, 2 or -1 all map to false.
 */
fun Int.toBool(): Boolean = this == 1

fun Boolean.toInt(): Int = if (this) 1 else 0

// Toasts

fun Context.toasting(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toasting(textRes: Int) {
    toasting(getString(textRes))
}

@JvmName("toastingText")
fun toasting(context: Context, text: String) {
    context.toasting(text)
}

@JvmName("toastingRes")
fun toasting(context: Context, textRes: Int) {
    context.toasting(textRes)
}

// Window

fun Activity.hideStatusBar() {
    WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.statusBars())
}

@JvmName("hideStatusBarOf")
fun hideStatusBar(activity: Activity) {
    activity.hideStatusBar()
}

/**
 * White status bar with dark icons.
 */
fun Activity.setWhiteActivity() {
    window.statusBarColor = Color.WHITE
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
}

@JvmName("setWhiteActivityOf")
fun setWhiteActivity(activity: Activity) {
    activity.setWhiteActivity()
}

/**
 * Titles the layout's toolbar (id toolbar) and gives it a back arrow that goes back.
 */
fun Activity.setToolbar(title: String?) {
    // A layout without that id leaves the activity unchanged.
    val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
    toolbar.title = title
    toolbar.setNavigationIcon(R.drawable.ic_back)
    // onBackPressed runs the activity's normal back handling.
    toolbar.setNavigationOnClickListener { onBackPressed() }
}

@JvmName("setToolbarOf")
fun setToolbar(activity: Activity, title: String?) {
    activity.setToolbar(title)
}

/**
 * One character in a field moves the focus to the next view; the last view (the button) takes
 * it with the keyboard closed.
 */
fun sequenceEditText(vararg views: View) {
    // For example, with fields a and b and a button c, typing in a moves focus to b; typing in b
    // then hides the keyboard and focuses c.
    chainFocus(views)
}

fun EditText.sequenceEditText(vararg next: View) {
    chainFocus(arrayOf(this, *next))
}

private fun chainFocus(views: Array<out View>) {
    views.forEachIndexed { index, view ->
        val next = views.getOrNull(index + 1)
        // Only an EditText with a following view gets a watcher, so the last view never moves
        // focus on.
        if (view is EditText && next != null) {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Deleting the text back to empty keeps the focus where it is.
                    if (s.isNullOrEmpty()) return
                    if (next !is EditText) {
                        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                        // Views such as buttons are not focusable in touch mode by default, and
                        // requestFocus would then do nothing.
                        next.isFocusableInTouchMode = true
                    }
                    next.requestFocus()
                }
            })
        }
    }
}

// Login

/**
 * Asks a visitor to log in; the action opens LoginActivity.
 */
fun View.showLoginSnackBar() {
    Snackbar.make(this, R.string.core_login_first, Snackbar.LENGTH_LONG)
        .setAction(R.string.core_login) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
        .show()
}

@JvmName("showLoginSnackBarOn")
fun showLoginSnackBar(view: View) {
    view.showLoginSnackBar()
}

// Starting screens

/**
 * Puts each pair with the putExtra overload of its runtime type; any other type, null included,
 * throws.
 */
fun Intent.putExtraPairs(vararg pairs: Pair<String, Any?>): Intent {
    for ((key, value) in pairs) {
        // The type checks run in order. For example, "id" to 5 uses the Int overload and "price"
        // to 5.0 the Double one, while a Long or Float throws.
        when (value) {
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            else -> throw IllegalStateException("unDefined Type in Intent")
        }
    }
    return this
}

inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) {
    startActivity(Intent(this, T::class.java).putExtraPairs(*pairs))
}

/**
 * Same as startActivity<T>, under a shorter name.
 */
inline fun <reified T : Activity> Context.start(vararg pairs: Pair<String, Any?>) {
    startActivity<T>(*pairs)
}

// Images

fun ImageView?.loadServerImage(url: String?) {
    if (this == null) return
    // Glide.with(view) ties the request to the view's lifecycle; a failed load shows the same
    // placeholder as while loading.
    Glide.with(this).load(url)
        .placeholder(R.drawable.ic_placeholder)
        .error(R.drawable.ic_placeholder)
        .into(this)
}

/**
 * A user without a picture gets the user placeholder.
 */
fun ImageView?.loadServerImageForUsers(url: String?) {
    if (this == null) return
    // fallback covers a null url, so the same user icon appears while loading, on failure and when
    // there is no url.
    Glide.with(this).load(url)
        .placeholder(R.drawable.ic_user)
        .error(R.drawable.ic_user)
        .fallback(R.drawable.ic_user)
        .into(this)
}
