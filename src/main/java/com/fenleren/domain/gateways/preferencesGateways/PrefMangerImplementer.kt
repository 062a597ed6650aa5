package com.fenleren.domain.gateways.preferencesGateways

import android.content.Context

import com.fenleren.entities.models.UserModel
import com.google.gson.Gson

import java.util.UUID

/**
 * The app's local state in SharedPreferences.
 */
class PrefMangerImplementer(context: Context) {

    private val prefs = context.getSharedPreferences("anjizha_preferences", Context.MODE_PRIVATE)

    // true once onboarding is completed.
    var landingStatus: Boolean
        get() = prefs.getBoolean("landing_status", false)
        set(value) = prefs.edit().putBoolean("landing_status", value).apply()

    // Set for a visitor; a stored user counts as logged in too (see getStartRoute).
    var userLogged: Boolean
        get() = prefs.getBoolean("user_logged", false)
        set(value) = prefs.edit().putBoolean("user_logged", value).apply()

    // The logged-in user as JSON; null when none.
    var userData: UserModel?
        get() = prefs.getString("user_data", null)?.let { Gson().fromJson(it, UserModel::class.java) }
        set(value) = prefs.edit().putString("user_data", value?.let { Gson().toJson(it) }).apply()

    // Made on first use and kept.
    val deviceIndentifer: String
        get() = prefs.getString("device_identifier", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_identifier", it).apply() }

    var fireBaseToken: String
        get() = prefs.getString("firebase_token", null) ?: ""
        set(value) = prefs.edit().putString("firebase_token", value).apply()

    // "ar" or "en".
    var systemLanguage: String
        get() = prefs.getString("system_language", null) ?: "ar"
        set(value) = prefs.edit().putString("system_language", value).apply()

    // The stored user's token; "" for none or a visitor.
    fun loadApiToken(): String = userData?.token.orEmpty()
}

lateinit var preferencesGateway: PrefMangerImplementer
    internal set
