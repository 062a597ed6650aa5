package com.fenleren.anjizha.feature.notifications

import com.fenleren.domain.useCases.UseCaseImpl
import com.google.firebase.messaging.FirebaseMessagingService

class AppMessagingService : FirebaseMessagingService() {

    // Login, register and logout send the saved token as device_token.
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        UseCaseImpl().saveFireBaseToken(token)
    }
}
