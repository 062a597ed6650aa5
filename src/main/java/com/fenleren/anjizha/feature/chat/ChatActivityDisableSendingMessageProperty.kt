/*
 * Reads and writes the activity's audioRecordView through get and set; set(null) returns early
 * through the elvis operator, so it never clears the field.
 */
package com.fenleren.anjizha.feature.chat

import com.garvavia.appchatinglib.AudioRecordView

// activity property
class ChatActivityDisableSendingMessageProperty(
    private val activity: ChatActivity
) {

    /**
     * Reads the activity's audioRecordView field directly.
     */
    fun get(): AudioRecordView? {
        return this.activity.audioRecordView
    }

    fun set(audioRecordView: AudioRecordView?) {
        this.activity.audioRecordView = audioRecordView ?: return
    }
}
