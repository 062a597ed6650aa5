package com.fenleren.anjizha.feature.chat

import com.garvavia.appchatinglib.AudioRecordView

// activity property
class ChatActivityEnableSendingMessageProperty(
    private val activity: ChatActivity
) {

    fun get(): AudioRecordView? {
        return this.activity.audioRecordView
    }

    /**
     * Writes straight into the activity's audioRecordView; null leaves that field as it is.
     */
    fun set(audioRecordView: AudioRecordView?) {
        this.activity.audioRecordView = audioRecordView ?: return
    }
}
