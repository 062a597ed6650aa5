package com.fenleren.domain.gateways.cacheGateway

import android.content.Context

import com.fenleren.entities.models.UnreadMessageModel
import com.google.gson.Gson

interface ICacheGateWay {
    fun saveUnreadMessage(value: UnreadMessageModel)

    // null until something is saved.
    fun loadUnreadMessage(): UnreadMessageModel?
}

/**
 * Keeps the last value as JSON in SharedPreferences, so it outlives the process.
 */
class CacheGateWay(context: Context) : ICacheGateWay {
    private val prefs = context.getSharedPreferences("anjizha_cache", Context.MODE_PRIVATE)

    override fun saveUnreadMessage(value: UnreadMessageModel) =
        prefs.edit().putString("unread_message", Gson().toJson(value)).apply()

    override fun loadUnreadMessage(): UnreadMessageModel? =
        prefs.getString("unread_message", null)?.let { Gson().fromJson(it, UnreadMessageModel::class.java) }
}

lateinit var cacheGateway: ICacheGateWay
    internal set
