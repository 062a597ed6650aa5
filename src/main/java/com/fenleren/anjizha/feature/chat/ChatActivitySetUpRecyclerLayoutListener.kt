/*
 * Listener that scrolls rvChat to its first position after a view's bottom edge moves up.
 */
package com.fenleren.anjizha.feature.chat

import android.view.View

import timber.log.Timber

class ChatActivitySetUpRecyclerLayoutListener(activity: ChatActivity) : View.OnLayoutChangeListener {

    private val activity: ChatActivity = activity

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // scroll to the start when the view's bottom moved up
        if (bottom < oldBottom) {
            Timber.e("TEST DELAY addOnLayoutChangeListener")
            // The scroll runs from rvChat's message queue 100 ms later, not inside the layout
            // pass; a bottom going from 1800 to 1000 schedules it, while an equal or larger bottom
            // does not.
            this.activity.rvChat.postDelayed(
                ChatActivityScrollToTopRunnable(
                    this.activity
                ), 100
            )
        }
    }
}
