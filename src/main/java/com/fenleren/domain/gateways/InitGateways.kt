package com.fenleren.domain.gateways

import android.content.Context

import com.fenleren.domain.gateways.cacheGateway.CacheGateWay
import com.fenleren.domain.gateways.cacheGateway.cacheGateway
import com.fenleren.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.fenleren.domain.gateways.preferencesGateways.preferencesGateway

/**
 * Hands the app context to the gateways; the Application calls it on each start.
 */
fun initGateways(context: Context) {
    preferencesGateway = PrefMangerImplementer(context.applicationContext ?: context)
    cacheGateway = CacheGateWay(context.applicationContext ?: context)
}
