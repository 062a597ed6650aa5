/*
 * Shows an info dialog saying the request was canceled; its callback presses back on the activity
 * through ChatActivityCancelStatusAction.
 */
package com.fenleren.anjizha.feature.chat

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.dialogs.AppDialogs

fun ChatActivity.showRequestCanceledDialog() {
    AppDialogs.showInfoDialog(
        context = this,
        title = this.getString(R.string.request_canceled_title),
        description = this.getString(R.string.request_canceled),
        drawable = R.drawable.ic_error_state,
        callback = ChatActivityCancelStatusAction(this)
    ).show()
}
