// Stands in for the app's server (tests and the start only): the chat's Socket.IO endpoint of the
// replacement, on netty-socketio. Events in are handed to FakeServer; events out go to a room.
package stubs.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import java.net.InetAddress
import java.net.ServerSocket

class ChatSocket(private val on: (event: String, client: SocketIOClient, data: Map<*, *>) -> Unit) {
    private lateinit var server: SocketIOServer
    var port = 0
        private set

    fun start() {
        port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        server = SocketIOServer(Configuration().also { it.hostname = "127.0.0.1"; it.port = port })
        for (event in listOf("observe_request", "authorize", "send_message", "special_message", "leave"))
            server.addEventListener(event, Map::class.java) { client, data, _ -> on(event, client, data) }
        server.start()
    }

    /** Sends to every socket in the room ("request_<id>" or "room_<id>"). */
    fun send(room: String, event: String, data: Map<String, Any?>) =
        server.getRoomOperations(room).sendEvent(event, data)

    fun members(room: String) = server.getRoomOperations(room).clients.size

    /** Netty's graceful shutdown takes seconds: it finishes in the background. */
    fun stop() = Thread(server::stop, "fake-socket-stop").start()
}
