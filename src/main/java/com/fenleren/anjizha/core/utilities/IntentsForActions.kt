/*
 * Launches other apps for common actions: browsing, sharing, dialing and social profiles, plus
 * copying to the clipboard. Every launch goes through start, which logs and drops the request
 * instead of crashing when no app can handle it. Blank input is skipped before any intent is
 * built.
 */
package com.fenleren.anjizha.core.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.extentions.toasting
import timber.log.Timber

object IntentsForActions {

    /**
     * A link without a scheme is opened as http.
     */
    fun openWebSite(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        val link = if (url.contains("://")) url else "http://$url"
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the target app each time.
        start(context, Intent.createChooser(send, context.getString(R.string.core_share_via)))
    }

    fun copyText(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
        // A null text copies an empty string, and the confirmation toast still shows.
        context.toasting(R.string.core_copied)
    }

    fun callNumber(activity: Activity, number: String?) {
        if (number.isNullOrBlank()) return
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        start(activity, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * The social accounts may hold a full link or only the account name.
     */
    fun twitter(context: Context, account: String?) = social(context, account, "https://twitter.com/")

    fun instgram(context: Context, account: String?) = social(context, account, "https://www.instagram.com/")

    fun facebook(context: Context, account: String?) = social(context, account, "https://www.facebook.com/")

    private fun social(context: Context, account: String?, site: String) {
        if (account.isNullOrBlank()) return
        // A value with a scheme or a dot is taken as a link, as in twitter.com/abc; a bare name
        // such as abc becomes the site address plus abc.
        openWebSite(context, if (account.contains("://") || account.contains(".")) account else site + account)
    }

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }
}
