/*
 * Single shared Socket.IO client for request tracking and chat. Every outgoing call builds a JSON
 * object and emits it through socket(), which creates and connects the socket lazily and replaces
 * it when the configured URL changes. Incoming request_status and new_message events are filtered
 * against the request and room set by observeOnRequestStatus and startObserveChat, and only then
 * forwarded to the stored listener. Only one request and one room are followed at a time; a later
 * call overwrites the earlier one.
 */
package com.fenleren.anjizha.feature.chat

import com.fenleren.domain.gateways.serverGateways.ServerSettings
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.enums.ChatFilesType
import com.fenleren.entities.models.ChatModel
import com.fenleren.entities.models.UploadChatModel
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import timber.log.Timber

/**
 * The chat's Socket.IO connection: one socket to ServerSettings.socketUrl, connected on first use and
 * reused. Listeners are called on the socket's thread.
 */
object MySocket {

    interface OnRequestStatusChanged {
        fun onActiveStatus(roomId: Int, employeeId: Int, employeeName: String, employeeImage: String, employeeRate: Double)
        fun onDeActiveStatus()
        fun onCancelStatus()
        fun onIsShowEnd(isShow: Boolean)
        fun onPaymentRefused()
    }

    interface OnNewMsgArrived {
        fun onNewMsg(model: ChatModel)
    }

    private val gson = Gson()
    private var socket: Socket? = null
    private var socketUrl: String? = null
    @Volatile
    private var observedRequestId = 0
    @Volatile
    private var statusListener: OnRequestStatusChanged? = null
    @Volatile
    private var observedRoomId = 0
    @Volatile
    private var msgListener: OnNewMsgArrived? = null

    /**
     * Synchronized, so two threads emitting at once cannot create two sockets.
     */
    @Synchronized
    private fun socket(): Socket {
        val url = ServerSettings.socketUrl
        // The same URL reuses the socket. A changed URL disconnects the old socket before a new
        // one is made with the listeners attached again.
        socket?.let { if (url == socketUrl) return it else it.disconnect() }
        val options = IO.Options().apply {
            // forceNew gives a fresh manager instead of a cached one for the same URL, and the
            // websocket-only transport skips HTTP long-polling.
            forceNew = true
            transports = arrayOf("websocket")
        }
        val created = IO.socket(url, options)
        created.on("request_status") { onRequestStatus(it[0] as JSONObject) }
        created.on("new_message") { args ->
            val model = gson.fromJson(args[0].toString(), ChatModel::class.java)
            // Messages from rooms other than the observed one are dropped here.
            if (model.roomId == observedRoomId) msgListener?.onNewMsg(model)
        }
        created.on(Socket.EVENT_CONNECT_ERROR) { Timber.e("socket connect error: ${it.firstOrNull()}") }
        created.connect()
        socket = created
        socketUrl = url
        return created
    }

    private fun onRequestStatus(json: JSONObject) {
        // optInt returns 0 for a missing request_id, so such events pass only while
        // observedRequestId is 0.
        if (json.optInt("request_id") != observedRequestId) return
        val listener = statusListener ?: return
        // Unknown status values are ignored, and a missing employee_rate reads as 0.0.
        when (json.optString("status")) {
            "active" -> listener.onActiveStatus(
                json.optInt("room_id"), json.optInt("employee_id"), json.optString("employee_name"),
                json.optString("employee_image"), json.optDouble("employee_rate", 0.0)
            )
            "deactive" -> listener.onDeActiveStatus()
            "cancel" -> listener.onCancelStatus()
            "show_end" -> listener.onIsShowEnd(json.optBoolean("is_show_end"))
            "payment_refused" -> listener.onPaymentRefused()
        }
    }

    private fun emit(event: String, vararg pairs: Pair<String, Any?>) {
        val json = JSONObject()
        // Null values become JSONObject.NULL, so the key is still sent; for example, a text
        // message carries file as null.
        pairs.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
        socket().emit(event, json)
    }

    fun observeOnRequestStatus(requestId: Int, listener: OnRequestStatusChanged) {
        observedRequestId = requestId
        statusListener = listener
        // The user token is read from UseCaseImpl on each call rather than passed in.
        emit("observe_request", "request_id" to requestId, "token" to UseCaseImpl().getUserToken())
    }

    fun authorizeSocket(token: String, roomId: Int) {
        emit("authorize", "token" to token, "room_id" to roomId)
    }

    fun startObserveChat(roomId: Int, listener: OnNewMsgArrived) {
        observedRoomId = roomId
        msgListener = listener
    }

    fun sendTextMessage(roomId: Int, text: String, token: String) {
        sendMessage(roomId, token, text, "text", null, 0)
    }

    fun sendMediaMessage(roomId: Int, model: UploadChatModel, type: ChatFilesType, duration: Int, token: String) {
        // The enum name in lower case becomes file_type, and the text is empty for media.
        sendMessage(roomId, token, "", type.name.lowercase(), model.file, duration)
    }

    private fun sendMessage(roomId: Int, token: String, message: String, fileType: String, file: String?, duration: Int) {
        emit(
            "send_message", "room_id" to roomId, "token" to token, "message" to message,
            "file_type" to fileType, "file" to file, "duration" to duration
        )
    }

    fun makeMessageSpecial(messageId: Int, specialMessage: Int, token: String) {
        emit("special_message", "message_id" to messageId, "special_message" to specialMessage, "token" to token)
    }

    /** Leaves the chat room; the connection stays for the request status. */
    fun disconnect(roomId: Int, token: String) {
        // Only the observed room's listener is cleared; leaving another room keeps it.
        if (roomId == observedRoomId) msgListener = null
        emit("leave", "room_id" to roomId, "token" to token)
    }
}
