// Stands in for the app's server (tests and the start only): one in-memory server answering every
// SystemApi endpoint and the chat socket, with content seeded once from seed.json. The employee's side
// is driven through this class's own calls (assignEmployee, employeeSays, sendOrder, ...).
package stubs.server

import com.corundumstudio.socketio.SocketIOClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Keeps all state in memory and answers HTTP through route, which looks up "METHOD path" in routes
 * and otherwise serves saved files or the payment pages. Socket events go through onSocket, and
 * these and the employee-side calls all take the instance's lock. start must run first: it opens
 * both ports, loads seed.json, turns the seed's image names into served placeholder URLs and adds
 * the seeded users. Ids of users, requests, rooms, orders, messages and payments, and saved-file
 * prefixes, all come from the counter seq, so none repeat. Errors are thrown as Fail with a status
 * code, and post pushes each message to its request's room.
 */
class FakeServer {
    class User(val id: Int, var name: String, var countryCode: String, var phone: String) {
        val token = "tok-" + UUID.randomUUID()
        var providerType: String? = null
        var providerId: String? = null
        val devices = HashMap<String, String>() // device identifier -> device (push) token
    }

    class Request(val id: Int, val user: User, val type: String, val targetId: Int, val roomId: Int) {
        var status = "pending" // pending, approved, deactive, canceled, finished
        var employee: JsonObject? = null
        var isShowEnd = false
        var rating = 0f
        var comment = ""
    }

    class Order(val id: Int, val request: Request, val cost: String, val services: List<String>, val time: String, val timeType: String) {
        var status = "new" // new (to pay), waiting (transfer to approve), current (paid), finished
        var paymentType = ""
        val at = Date()
    }

    class Message(
        val id: Int, val request: Request, val senderType: String, val senderId: Int, val senderName: String,
        val senderImage: String, val text: String, val fileType: String, val file: String?, val duration: Int, val order: Order?
    ) {
        var seen = 0
        var special = 0
        val at = Date()
    }

    class Note(val title: String, val message: String, val at: Date = Date())
    class Sms(val countryCode: String, val phone: String, val code: String, val text: String) {
        var used = false
    }

    var perPage = 4
    var chatPerPage = 10
    private var seq = 1000
    private val http = Http(::route)
    private val socket = ChatSocket(::onSocket)
    private lateinit var seed: JsonObject
    private val files = HashMap<String, Pair<String, ByteArray>>()
    private val verified = HashSet<String>() // "cc phone" confirmed by a code, free to register
    private val ratings = HashMap<Int, Int>() // employee id -> number of rates in its average
    private val payments = HashMap<Int, Order>()
    val users = mutableListOf<User>()
    val sms = mutableListOf<Sms>()
    val requests = mutableListOf<Request>()
    val orders = mutableListOf<Order>()
    val messages = mutableListOf<Message>()
    val notes = HashMap<User, MutableList<Note>>()
    /** Forms stored by path ("refund", "complaint", "contact-us", "provider-registration", "orders/bank-transfer"). */
    val forms = HashMap<String, MutableList<Map<String, String>>>()

    val baseUrl get() = "http://127.0.0.1:${http.port}/"
    val socketUrl get() = "http://127.0.0.1:${socket.port}"

    fun start(): FakeServer {
        http.start()
        socket.start()
        seed = (javaClass.getResourceAsStream("/seed.json") ?: error("seed.json is not on the class path")).reader().use { Gson().fromJson(it, JsonObject::class.java) }
        for (key in listOf("categories", "news", "employees", "banks")) for (o in list(key)) {
            image(o, "image")
            if (o.has("services")) o.getAsJsonArray("services").forEach { image(it.asJsonObject, "image") }
        }
        image(seed.getAsJsonObject("banner"), "ads_image")
        for (u in list("users")) users += User(++seq, u.s("name"), u.s("country_code"), u.s("phone"))
        return this
    }

    fun stop() {
        socket.stop()
        http.stop()
    }

    // ---- what the start and the tests read ----

    @Synchronized fun lastCode(phone: String): String? = sms.lastOrNull { it.phone == phone }?.code
    @Synchronized fun userOf(phone: String): User? = users.firstOrNull { it.phone == phone }
    @Synchronized fun request(id: Int): Request = requests.first { it.id == id }

    /** Waits until a socket is in the room ("request_<id>" after observe_request, "room_<id>" after authorize). */
    fun awaitJoin(room: String, timeoutMs: Long = 5000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (socket.members(room) == 0) if (System.currentTimeMillis() > end) return false else Thread.sleep(20)
        return true
    }

    // ---- the employee's side ----

    /** The employee takes (or takes back) the request: the chat opens. */
    @Synchronized fun assignEmployee(requestId: Int, employeeId: Int) {
        val r = request(requestId)
        val e = list("employees").first { it.i("id") == employeeId }
        r.employee = e
        r.status = "approved"
        pushStatus(r, "active")
        note(r.user, "Request #${r.id} approved", "${e.s("name")} is serving your request")
    }

    @Synchronized fun employeeSays(requestId: Int, text: String): Int =
        post(request(requestId), "employee", text, "text", null, 0, null).id

    /** Sends an order to pay with its cost and services; answers the order id. */
    @Synchronized fun sendOrder(requestId: Int, cost: String, services: List<String>, time: String = "2", timeType: String = "hours"): Int {
        val r = request(requestId)
        val o = Order(++seq, r, cost, services, time, timeType)
        orders += o
        post(r, "employee", "Order #${o.id}", "text", null, 0, o)
        note(r.user, "New order #${o.id}", "$cost SAR to pay")
        return o.id
    }

    /** Refuses the bank transfer waiting on the request's order: the order is to pay again. */
    @Synchronized fun refusePayment(requestId: Int) {
        val r = request(requestId)
        val o = orders.last { it.request == r && it.status == "waiting" }
        o.status = "new"
        o.paymentType = ""
        post(r, "system", "The transfer for order #${o.id} was refused", "payment_transfer_refuse", null, 0, null)
        pushStatus(r, "payment_refused")
        note(r.user, "Payment refused", "The transfer for order #${o.id} was refused")
    }

    /** Accepts the bank transfer waiting on the request's order. */
    @Synchronized fun approvePayment(requestId: Int) {
        val r = request(requestId)
        paid(orders.last { it.request == r && it.status == "waiting" }, "bank_transfer")
    }

    @Synchronized fun cancel(requestId: Int) {
        val r = request(requestId)
        r.status = "canceled"
        pushStatus(r, "cancel")
        note(r.user, "Request #${r.id} canceled", "The request was canceled")
    }

    @Synchronized fun deactivate(requestId: Int) {
        val r = request(requestId)
        r.status = "deactive"
        pushStatus(r, "deactive")
    }

    /** The employee marks the work done (or not): the user may end the order. */
    @Synchronized fun showEnd(requestId: Int, show: Boolean = true) {
        val r = request(requestId)
        r.isShowEnd = show
        if (show) post(r, "system", "The work is done: you can end the order", "end_order", null, 0, null)
        pushStatus(r, "show_end")
    }

    // ---- REST ----

    private val routes: Map<String, (Req) -> Any?> = mapOf(
        "POST auth/check-phone" to { r -> sendCode(r.need("country_code"), r.need("phone"), r.params["signature"]) },
        "POST auth/resend-code" to { r -> sendCode(r.need("country_code"), r.need("phone"), r.params["signature"]) },
        "POST auth/confirm-code" to { r ->
            val cc = r.need("country_code")
            val phone = r.need("phone")
            takeCode(cc, phone, r.need("code"))
            val u = users.firstOrNull { it.countryCode == cc && it.phone == phone }
            if (u == null) null.also { verified += "$cc $phone" } else userJson(u).also { device(u, r) }
        },
        "POST auth/register" to { r ->
            val cc = r.need("country_code")
            val phone = r.need("phone")
            if (users.any { it.countryCode == cc && it.phone == phone }) throw Fail(422, "The phone is already registered")
            if (!verified.remove("$cc $phone")) throw Fail(422, "Confirm the phone first")
            val u = User(++seq, r.need("name"), cc, phone)
            u.providerType = r.params["provider_type"]
            u.providerId = r.params["provider_id"]
            users += u
            device(u, r)
            userJson(u)
        },
        "POST auth/login-providers" to { r ->
            val type = r.need("provider_type")
            val id = r.params["provider_id"]
            users.firstOrNull { id != null && it.providerType == type && it.providerId == id }?.let { device(it, r); userJson(it) }
        },
        // The app clears its token before it logs out: the device is known by its identifier.
        "POST auth/logout" to { r -> r.need("device_identifier").let { id -> users.forEach { it.devices.remove(id) } }; null },
        "POST auth/change-phone/send-code" to { r ->
            user(r)
            val cc = r.need("country_code")
            val phone = r.need("phone")
            if (users.any { it.countryCode == cc && it.phone == phone }) throw Fail(422, "The phone is already used")
            sendCode(cc, phone, null)
        },
        "POST auth/change-phone" to { r ->
            val u = user(r)
            takeCode(r.need("country_code"), r.need("phone"), r.need("code"))
            u.countryCode = r.need("country_code")
            u.phone = r.need("phone")
            null
        },
        "GET home/unread" to { r ->
            val u = r.token?.let { t -> users.firstOrNull { it.token == t } }
            val unread = requests.count { q -> q.user == u && messages.any { it.request == q && it.senderType != "user" && it.seen == 0 } }
            seed.getAsJsonObject("banner").deepCopy().apply { addProperty("unread_chats_count", unread) }
        },
        "GET home/services" to { r ->
            page(r, list("categories")) { c ->
                c.deepCopy().apply { remove("services"); addProperty("services_number", c.getAsJsonArray("services").size()) }
            }
        },
        "GET home/sub-services" to { r ->
            val id = r.needInt("parent_id")
            val c = list("categories").firstOrNull { it.i("id") == id } ?: throw Fail(404, "No such category")
            page(r, c.getAsJsonArray("services").map { it.asJsonObject }) { it }
        },
        "GET home/search" to { r ->
            val q = r.params["query"]?.trim().orEmpty()
            subServices().filter { q.isNotEmpty() && it.s("name").contains(q, true) }.map { mapOf("id" to it.i("id"), "name" to it.s("name")) }
        },
        "GET employees" to { r ->
            val name = r.params["name"] ?: ""
            page(r, list("employees").filter { it.s("name").contains(name, true) }) { it }
        },
        "GET news" to { r -> page(r, list("news")) { it } },
        "GET news/details" to { r -> target("news", r.needInt("id")) },
        "POST requests/create" to { r ->
            val u = user(r)
            val type = r.need("type")
            val id = r.needInt("id")
            target(type, id)
            val q = Request(++seq, u, type, id, ++seq)
            requests += q
            note(u, "Request #${q.id} received", "An employee will take it soon")
            mapOf("id" to q.id)
        },
        "GET requests" to { r -> user(r).let { u -> page(r, requests.filter { it.user == u }.reversed(), map = ::requestJson) } },
        "GET requests/details" to { r -> requestJson(own(r)) },
        "POST requests/cancel" to { r ->
            val q = open(own(r))
            q.status = "canceled"
            note(q.user, "Request #${q.id} canceled", "You canceled the request")
            null
        },
        "POST requests/finish" to { r ->
            val q = open(own(r))
            q.status = "finished"
            orders.filter { it.request == q && it.status == "current" }.forEach { it.status = "finished" }
            note(q.user, "Request #${q.id} finished", "Thank you, rate the service")
            null
        },
        "POST requests/change-employee" to { r ->
            val q = open(own(r))
            if (q.employee == null) throw Fail(422, "No employee to change")
            q.employee = null
            q.status = "pending"
            pushStatus(q, "deactive")
            null
        },
        "POST requests/rate" to { r ->
            val q = own(r)
            val rating = r.need("rating").toFloatOrNull()?.takeIf { it in 1f..5f } ?: throw Fail(422, "rating must be 1 to 5")
            q.rating = rating
            q.comment = r.params["comment"] ?: ""
            q.employee?.let { e ->
                val n = ratings.getOrDefault(e.i("id"), 1)
                e.addProperty("rate", (e.get("rate").asFloat * n + rating) / (n + 1))
                ratings[e.i("id")] = n + 1
            }
            null
        },
        "GET chat/history" to { r ->
            val q = own(r)
            val all = chat(q)
            all.filter { it.senderType != "user" }.forEach { it.seen = 1 }
            page(r, all, chatPerPage, ::chatJson)
        },
        "GET chat/page" to { r ->
            val p = r.needInt("page")
            chat(own(r)).drop((p - 1) * chatPerPage).take(chatPerPage).map(::chatJson)
        },
        "GET chat/search" to { r ->
            val query = r.need("query")
            chat(own(r)).withIndex().filter { it.value.text.contains(query, true) }
                .map { mapOf("message" to it.value.text, "page_number" to it.index / chatPerPage + 1) }
        },
        "POST chat/upload" to { r ->
            user(r)
            mapOf("file" to save(r.files["file"] ?: throw Fail(422, "file is required")))
        },
        "GET orders" to { r ->
            val u = user(r)
            val status = r.need("status")
            page(r, orders.filter { it.request.user == u && (it.status == status || status == "new" && it.status == "waiting") }.reversed()) {
                mapOf("id" to it.id, "created_at_format" to fmt("yyyy-MM-dd", it.at), "payment_type" to it.paymentType)
            }
        },
        "GET orders/details" to { r ->
            val o = order(r, r.needInt("id"))
            mapOf("id" to o.id, "created_at_format" to fmt("yyyy-MM-dd", o.at), "status" to o.status,
                "payment_type" to o.paymentType, "cost" to o.cost, "services" to o.services.map { mapOf("name" to it) })
        },
        "POST orders/pay" to { r ->
            val o = toPay(order(r, r.needInt("id")))
            if (r.need("payment_type") != "online") throw Fail(422, "Unknown payment type")
            payments[++seq] = o
            mapOf("payment_url" to "${baseUrl}payment/$seq")
        },
        "POST orders/bank-transfer" to { r ->
            val o = toPay(order(r, r.needInt("order_id")))
            val bank = r.needInt("bank_id")
            if (list("banks").none { it.i("id") == bank }) throw Fail(422, "No such bank")
            listOf("user_name", "bank_name", "account_number").forEach { r.need(it) }
            store(r, null)
            o.status = "waiting"
            o.paymentType = "bank_transfer"
            post(o.request, "system", "Your transfer for order #${o.id} waits for approval", "waiting_approved_transfer", null, 0, null)
            note(o.request.user, "Transfer received", "Your transfer for order #${o.id} waits for approval")
            null
        },
        "GET banks" to { list("banks") },
        "POST refund" to { r ->
            listOf("order_id", "phone", "date", "employee_id", "employee_name", "subject", "notes").forEach { r.need(it) }
            store(r, "Refund request received")
        },
        "POST complaint" to { r ->
            listOf("employee_name", "employee_id", "user_phone", "complaint_subject", "complaint_statement").forEach { r.need(it) }
            store(r, "Complaint received")
        },
        "POST contact-us" to { r -> listOf("name", "email", "phone", "message", "subject").forEach { r.need(it) }; store(r, "Message received") },
        "POST provider-registration" to { r ->
            listOf("name", "bank_name", "account_number", "email", "phone", "iban", "password").forEach { r.need(it) }
            if (r.params["password"] != r.params["password_confirm"]) throw Fail(422, "The passwords do not match")
            store(r, "Registration received")
        },
        "GET settings/about" to { r -> lang(seed.getAsJsonObject("about"), r) },
        "GET settings/terms" to { r -> lang(seed.getAsJsonObject("terms"), r) },
        "GET settings/social" to { seed.getAsJsonObject("social") },
        "GET settings/tech-numbers" to { list("tech_numbers") },
        "GET service-terms" to { r ->
            val type = r.params["type"] ?: "service"
            val name = target(type, r.needInt("id")).s("name")
            mapOf("conditions" to seed.getAsJsonObject("service_terms").s(type).replace("%s", name))
        },
        "GET notifications" to { r ->
            page(r, notes[user(r)].orEmpty().reversed()) {
                mapOf("title" to it.title, "message" to it.message, "date" to fmt("yyyy-MM-dd HH:mm", it.at))
            }
        }
    )

    @Synchronized private fun route(r: Req): Any? {
        routes["${r.method} ${r.path}"]?.let { return it(r) }
        val parts = r.path.split('/')
        return when {
            r.method == "GET" && parts[0] == "files" && parts.size == 2 ->
                files[parts[1]]?.let { Raw(it.first, it.second) } ?: throw Fail(404, "No such file")
            parts[0] == "payment" && parts.size >= 2 -> paymentPage(parts[1].toIntOrNull() ?: 0, parts.getOrNull(2), r)
            else -> throw Fail(404, "No route ${r.method} ${r.path}")
        }
    }

    /** The card payment page: a form, then a page that tells the app's "Android" interface the result. */
    private fun paymentPage(id: Int, step: String?, r: Req): Raw {
        val o = payments[id] ?: throw Fail(404, "No such payment")
        val html = if (step == null) {
            "<h3>Order #${o.id}: ${o.cost} SAR</h3><form method='post' action='/payment/$id/done'>" +
                "<input name='card' placeholder='Card number'><button>Pay</button></form>" +
                "<form method='post' action='/payment/$id/done'><button>Cancel</button></form>"
        } else {
            payments.remove(id)
            val ok = o.status == "new" && r.params["card"]?.replace(" ", "")?.matches(Regex("\\d{16}")) == true
            if (ok) paid(o, "online")
            "<p>${if (ok) "Paid" else "Not paid"}</p><script>window.Android.postMessage(JSON.stringify({\"success\": $ok}))</script>"
        }
        return Raw("text/html; charset=utf-8", "<html><body>$html</body></html>".toByteArray())
    }

    // ---- the socket ----

    @Synchronized private fun onSocket(event: String, client: SocketIOClient, d: Map<*, *>) {
        val u = users.firstOrNull { it.token == d["token"] } ?: return
        fun int(key: String) = (d[key] as? Number)?.toInt() ?: d[key]?.toString()?.toIntOrNull() ?: 0
        val room = requests.firstOrNull { it.roomId == int("room_id") && it.user == u }
        when (event) {
            "observe_request" -> requests.firstOrNull { it.id == int("request_id") && it.user == u }
                ?.let { client.joinRoom("request_${it.id}") }
            "authorize" -> room?.let { client.joinRoom("room_${it.roomId}") }
            "leave" -> client.leaveRoom("room_${int("room_id")}")
            "send_message" -> room?.takeIf { it.status == "approved" }?.let {
                post(it, "user", d["message"]?.toString() ?: "", d["file_type"]?.toString() ?: "text",
                    d["file"]?.toString(), int("duration"), null)
            }
            "special_message" -> messages.firstOrNull { it.id == int("message_id") && it.request.user == u }
                ?.let { it.special = int("special_message") }
        }
    }

    // ---- state changes ----

    private fun sendCode(cc: String, phone: String, signature: String?): Any? {
        if (!phone.matches(Regex("\\d{6,12}"))) throw Fail(422, "The phone number is not valid")
        var code: String
        do code = String.format(Locale.ROOT, "%04d", Random.nextInt(10000)) while (code == sms.lastOrNull { it.phone == phone }?.code)
        val text = "<#> Your code is $code\n${signature ?: ""}"
        sms += Sms(cc, phone, code, text)
        println("[fake server] SMS to $cc $phone: $text")
        return null
    }

    private fun takeCode(cc: String, phone: String, code: String) {
        val sent = sms.lastOrNull { it.countryCode == cc && it.phone == phone }
        if (sent == null || sent.used || sent.code != code) throw Fail(422, "The code is not correct")
        sent.used = true
    }

    private fun device(u: User, r: Req) {
        u.devices[r.params["device_identifier"] ?: ""] = r.params["device_token"] ?: ""
    }

    private fun post(r: Request, type: String, text: String, fileType: String, file: String?, duration: Int, order: Order?): Message {
        val e = r.employee
        val m = when (type) {
            "user" -> Message(++seq, r, type, r.user.id, r.user.name, "", text, fileType, file, duration, order)
            "employee" -> Message(++seq, r, type, checkNotNull(e) { "Request ${r.id} has no employee" }.i("id"), e.s("name"), e.s("image"), text, fileType, file, duration, order)
            else -> Message(++seq, r, type, 0, "", "", text, fileType, file, duration, order)
        }
        messages += m
        socket.send("room_${r.roomId}", "new_message", chatJson(m))
        return m
    }

    private fun paid(o: Order, type: String) {
        o.status = "current"
        o.paymentType = type
        post(o.request, "system", "Order #${o.id} is paid", "text", null, 0, null)
        note(o.request.user, "Payment received", "Order #${o.id} is paid")
    }

    private fun pushStatus(r: Request, status: String) {
        val e = r.employee
        socket.send("request_${r.id}", "request_status", mapOf(
            "request_id" to r.id, "status" to status, "room_id" to r.roomId, "employee_id" to (e?.i("id") ?: 0),
            "employee_name" to (e?.s("name") ?: ""), "employee_image" to (e?.s("image") ?: ""),
            "employee_rate" to (e?.get("rate")?.asDouble ?: 0.0), "is_show_end" to r.isShowEnd
        ))
    }

    private fun note(u: User, title: String, message: String) {
        notes.getOrPut(u) { mutableListOf() } += Note(title, message)
    }

    /** Keeps a form (its files saved and replaced by their URLs); the sender is told by a notification. */
    private fun store(r: Req, title: String?): Any? {
        if (title != null) r.token?.let { t -> users.firstOrNull { it.token == t } }?.let { note(it, title, "We will answer soon") }
        val form = HashMap(r.params)
        r.files.forEach { (name, part) -> form[name] = save(part) }
        forms.getOrPut(r.path) { mutableListOf() } += form
        return null
    }

    private fun save(p: Part): String {
        val name = "${++seq}_" + (p.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[name] = (p.contentType ?: "application/octet-stream") to p.bytes
        return "${baseUrl}files/$name"
    }

    /** Seed images become served placeholder pictures, one solid colour each. */
    private fun image(o: JsonObject, key: String) {
        val name = o.s(key)
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 64, 64); dispose() }
        files[name] = "image/png" to ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        o.addProperty(key, "${baseUrl}files/$name")
    }

    // ---- lookups and JSON ----

    private fun user(r: Req): User = r.token?.let { t -> users.firstOrNull { it.token == t } } ?: throw Fail(401, "Unauthenticated")

    private fun own(r: Req): Request {
        val u = user(r)
        val id = r.needInt("id")
        return requests.firstOrNull { it.id == id && it.user == u } ?: throw Fail(404, "No such request")
    }

    private fun open(q: Request) = q.takeIf { it.status != "canceled" && it.status != "finished" } ?: throw Fail(422, "The request is closed")

    private fun order(r: Req, id: Int): Order {
        val u = user(r)
        return orders.firstOrNull { it.id == id && it.request.user == u } ?: throw Fail(404, "No such order")
    }

    private fun toPay(o: Order) = o.takeIf { it.status == "new" } ?: throw Fail(422, "The order is not waiting for payment")

    private fun chat(q: Request) = messages.filter { it.request == q }.reversed()

    private fun subServices() = list("categories").flatMap { c -> c.getAsJsonArray("services").map { it.asJsonObject } }

    /** The target of a request or of its terms: a sub-service, a category (question), an employee or news. */
    private fun target(type: String, id: Int): JsonObject = when (type) {
        "service" -> subServices()
        "question" -> list("categories")
        "employee" -> list("employees")
        "news" -> list("news")
        else -> throw Fail(422, "Unknown type $type")
    }.firstOrNull { it.i("id") == id } ?: throw Fail(404, "No such $type")

    private fun list(key: String) = seed.getAsJsonArray(key).map { it.asJsonObject }

    private fun lang(o: JsonObject, r: Req) = o.s(if (r.lang.startsWith("en")) "en" else "ar")

    private fun <T> page(r: Req, all: List<T>, size: Int = perPage, map: (T) -> Any?): Map<String, Any?> {
        val p = (r.int("page") ?: 1).coerceAtLeast(1)
        return mapOf("current_page" to p, "last_page" to maxOf(1, (all.size + size - 1) / size), "total" to all.size,
            "data" to all.drop((p - 1) * size).take(size).map(map))
    }

    private fun userJson(u: User) = mapOf("token" to u.token)

    private fun requestJson(q: Request): Map<String, Any?> {
        val e = q.employee
        return mapOf("id" to q.id, "status" to q.status, "request_type" to q.type, "current_room_id" to q.roomId,
            "employee_id" to (e?.i("id") ?: 0), "employee_name" to (e?.s("name") ?: ""), "employee_image" to (e?.s("image") ?: ""),
            "employee_rate" to (e?.get("rate")?.asDouble ?: 0.0), "is_show_end_order" to q.isShowEnd)
    }

    private fun chatJson(m: Message): Map<String, Any?> = mapOf(
        "id" to m.id, "room_id" to m.request.roomId, "message" to m.text, "sender_id" to m.senderId,
        "sender_type" to m.senderType, "sender_image" to m.senderImage, "sender_name" to m.senderName, "seen" to m.seen,
        "file_type" to m.fileType, "file" to m.file, "duration" to m.duration, "special_message" to m.special,
        "time" to fmt("hh:mm a", m.at), "created_at" to fmt("yyyy-MM-dd HH:mm:ss", m.at),
        "order" to m.order?.let { o ->
            mapOf("id" to o.id, "type" to o.status, "services" to o.services.map { mapOf("name" to it) },
                "time" to o.time, "time_type" to o.timeType, "cost" to o.cost)
        }
    )

    private fun fmt(pattern: String, d: Date) = SimpleDateFormat(pattern, Locale.US).format(d)
    private fun JsonObject.s(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.i(key: String) = get(key)?.asInt ?: 0
}
