package com.fenleren.anjizha.feature.chat

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.dialogs.AppDialogs

/**
 * Confirming the dialog runs ChatActivityCancelStatusAction, so acknowledging the cancellation
 * triggers back navigation.
 */
fun ChatActivity.showRequestCanceledDialog() {
    val title = this.getString(R.string.request_canceled_title)
    val desc = this.getString(R.string.request_canceled)
    val iconRes = R.drawable.ic_error_state
    AppDialogs.showInfoDialog(
        context = this,
        title = title,
        description = desc,
        drawable = iconRes,
        callback = ChatActivityCancelStatusAction(this)
    ).show()
}
