/*
 * Dialog callback that, when invoked, performs the activity's back press.
 */
package com.fenleren.anjizha.feature.chat

class ChatActivityCancelStatusAction(
    private val activity: ChatActivity
) : () -> Unit {

    override fun invoke() {
        this.activity.onBackPressed()
    }
}
