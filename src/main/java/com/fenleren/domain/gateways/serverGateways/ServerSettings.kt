package com.fenleren.domain.gateways.serverGateways

/**
 * Where the app's server is. The defaults are this machine; the system properties or a later
 * assignment point the app elsewhere (read at use time).
 */
object ServerSettings {
    // REST base, with a trailing slash.
    var baseUrl: String = System.getProperty("anjizha.baseUrl") ?: "http://localhost:8080/"

    // Socket.IO server of the chat.
    var socketUrl: String = System.getProperty("anjizha.socketUrl") ?: "http://localhost:8081"
}
