package com.fenleren.anjizha.feature.chat

import com.fenleren.anjizha.paranormal.ParaNormalProcess

class ChatActivityRequestChangeEmpAction(
    private val activity : ChatActivity
) : () -> Unit {
    /**
     * Sends the employee change for this activity's requestId; the onSuccess handler does nothing.
     */
    override fun invoke() {
        ParaNormalProcess.loadingProcessActivity(
            context = this.activity ,
            useCase = {
                this.activity.changeEmpRequest()
            },
            onSuccess = ChatActivityChangeEmpIgnoreResult
        )
    }
}
