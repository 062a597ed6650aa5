/*
 * Sets up process-wide services once at start: gateways first, then a debug log tree and Firebase,
 * each added only when none exists yet.
 */
package com.fenleren.anjizha

import android.app.Application
import com.fenleren.domain.gateways.initGateways
import com.google.firebase.FirebaseApp
import timber.log.Timber

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        initGateways(this)
        if (Timber.forest().isEmpty()) Timber.plant(Timber.DebugTree())
        // The project settings ship in res/values (google_app_id, gcm_defaultSenderId, ...).
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
    }
}
