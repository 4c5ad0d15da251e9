/*
 * Stand-in for the factory's ERP server (the real one cannot be had here). A small HTTP server on
 * this machine that serves the endpoints of the app's api/Api.kt: POSTed form fields (multipart for
 * the profile edit) in, JSON out, working on the data of ErpData. Sign-in stands in for the SMS
 * service: each OTP is printed on the console and kept in otps for tests to read.
 * Run it alone with: mvn -q -f stubs/pom.xml compile exec:java  (port 8089, or the first argument)
 */
package com.belnotro.erp

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ErpServer(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    private val random = SecureRandom()
    private val images = ConcurrentHashMap<String, ByteArray>()
    var data = ErpData.load()
        private set
    /** The last OTP sent to each phone number, as the SMS would carry it. */
    val otps = ConcurrentHashMap<String, String>()
    /** Endpoints that answer with this HTTP error status and no body, as a failing server does. */
    val failing = ConcurrentHashMap<String, Int>()

    private class Request(val fields: Map<String, String>, val image: ByteArray?, val imageName: String?, val host: String) {
        operator fun get(name: String) = fields[name].orEmpty()
    }

    private val routes: Map<String, (Request) -> Any> = mapOf(
        "factory.php" to { _ -> data.factories.map { mapOf("id" to "${it.id}", "name" to it.name) } },
        "register_factory.php" to ::register,
        "login_factory.php" to { r -> sendOtp(r["phone_no"], "OTP sent to your mobile number") },
        "factory_resend_otp.php" to { r -> sendOtp(r["phone_no"], "OTP sent again") },
        "factory_varify.php" to ::verify,
        "home_factory.php" to ::home,
        "factory_edit_profile.php" to ::editProfile,
        "factory_order_list.php" to ::orderList,
        "factory_order_detail_v2.php" to ::orderDetail,
        "factory_order_status_v2.php" to ::orderStatus,
        "factory_rate_update.php" to ::rateUpdate,
        "transport_list.php" to ::transportList,
        "add_transport.php" to ::addTransport,
        "factory_order_place_list.php" to ::placeList,
        "factory_add_order_v2.php" to ::addDispatch,
        "factory_transport_order_list.php" to ::dispatchList,
        "transport_detail.php" to ::dispatchDetail,
        "factory_edit_order.php" to ::editDispatch,
        "factory_order_detail_delete.php" to ::deleteDispatchRow,
        "delete_transport.php" to ::deleteDispatch,
        "factory_dealer_list.php" to { r -> listFor(r) { data.dealers.map { mapOf("id" to "${it.id}", "name" to it.name, "firm_name" to it.firmName, "dealer_code" to it.dealerCode) } } },
        "bank_list.php" to { r -> listFor(r) { data.banks.map { mapOf("id" to "${it.id}", "bank_name" to it.name) } } },
        "factory_payment_list.php" to ::paymentList,
        "factory_add_payment.php" to { r -> write(r) { savePayment(r, null) } },
        "factory_edit_payment.php" to { r -> write(r) { savePayment(r, data.payments.find { "${it.id}" == r["payment_id"] } ?: return@write fail("Payment not found")) } },
        "factory_delete_payment.php" to { r -> write(r) { removed(data.payments.removeIf { "${it.id}" == r["payment_id"] }, "Payment") } },
        "factory_staff_list.php" to ::staffList,
        "factory_add_staff.php" to { r -> write(r) { saveStaff(r, null) } },
        "factory_edit_staff.php" to { r -> write(r) { saveStaff(r, data.staff.find { "${it.id}" == r["staff_id"] } ?: return@write fail("Staff not found")) } },
        "factory_delete_staff.php" to { r -> write(r) { removed(data.staff.removeIf { "${it.id}" == r["staff_id"] }, "Staff") } },
        "factory_attendance_list.php" to ::attendanceList,
        "factory_attendance.php" to ::saveAttendance,
        "factory_gift_list.php" to ::giftList,
        "factory_add_gift.php" to ::addGift,
        "factory_edit_gift.php" to ::editGift,
        "factory_delete_gift.php" to { r -> write(r) { removed(data.gifts.removeIf { "${it.id}" == r["gift_id"] }, "Gift") } },
        "factory_add_stock.php" to ::addStock,
        "factory_gift_distribute_list.php" to ::distributionList,
        "factory_gift_distribute.php" to { r -> write(r) { saveDistribution(r, null) } },
        "factory_edit_distribute.php" to { r -> write(r) { saveDistribution(r, data.distributions.find { "${it.id}" == r["distribute_id"] } ?: return@write fail("Distribution not found")) } },
        "factory_delete_distribute.php" to ::deleteDistribution,
    )

    init {
        http.createContext("/erp/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    }

    fun start() = http.start()

    fun stop() = http.stop(0)

    /** Back to the seed data, with no OTPs, uploaded images or failing endpoints. */
    fun reset() {
        data = ErpData.load()
        otps.clear()
        images.clear()
        failing.clear()
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        if (exchange.requestURI.path.startsWith("/erp/images/") && images.containsKey(name)) {
            return reply(exchange, 200, "image/jpeg", images.getValue(name))
        }
        val route = routes[name] ?: return reply(exchange, 404, "text/plain", "Not found".toByteArray())
        if (exchange.requestMethod != "POST") return reply(exchange, 405, "text/plain", "POST only".toByteArray())
        failing[name]?.let { return reply(exchange, it, "text/plain", ByteArray(0)) }
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1"
        val request = if (type.startsWith("multipart/form-data")) multipart(body, type.substringAfter("boundary="), host)
        else Request(form(String(body, Charsets.UTF_8)), null, null, host)
        reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(route(request)).toByteArray(Charsets.UTF_8))
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** Text parts become fields; the part named image, when it has bytes, becomes the upload. */
    private fun multipart(body: ByteArray, boundary: String, host: String): Request {
        val text = String(body, Charsets.ISO_8859_1)
        val fields = HashMap<String, String>()
        var image: ByteArray? = null
        var imageName: String? = null
        for (part in text.split("--$boundary").drop(1).dropLast(1)) {
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val file = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (name == "image") {
                if (content.isNotEmpty()) { image = content; imageName = file }
            } else fields[name] = String(content, Charsets.UTF_8)
        }
        return Request(fields, image, imageName, host)
    }

    // ---------------------------------------------------------------- helpers

    private fun insert(status: Int, message: String) = mapOf("status" to status, "message" to message)
    private fun ok(message: String) = insert(1, message)
    private fun fail(message: String) = insert(0, message)
    private fun removed(found: Boolean, what: String) = if (found) ok("$what deleted") else fail("$what not found")

    private fun session(r: Request): User? = data.users.find { "${it.id}" == r["user_id"] && it.uid != null && it.uid == r["uid"] }

    /** A list for a known session, else an empty list. */
    private fun listFor(r: Request, list: () -> List<Any>): List<Any> = if (session(r) == null) emptyList() else list()

    /** A write for a known session, else status 0. */
    private fun write(r: Request, action: () -> Any): Any = if (session(r) == null) fail("Invalid session") else action()

    private fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    private fun matches(search: String, vararg values: String) = search.isEmpty() || values.any { it.contains(search, ignoreCase = true) }

    /** Dates are kept as yyyy-MM-dd and listed as "05 December 2026". */
    private fun shown(date: String): String = LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH))
    private fun isDate(date: String) = runCatching { LocalDate.parse(date) }.isSuccess
    private fun money(value: Double) = String.format(Locale.ENGLISH, "%.2f", value)

    // ---------------------------------------------------------------- sign-in and account

    private fun register(r: Request): Any {
        val phone = r["phone_no"]
        return when {
            r["name"].isEmpty() || phone.isEmpty() || r["position"].isEmpty() || r["factory_id"].isEmpty() -> fail("All fields are required")
            r["factory_id"].split(',').any { id -> data.factories.none { "${it.id}" == id } } -> fail("Unknown factory")
            data.users.any { it.phone == phone } -> fail("Mobile number is already registered")
            else -> {
                val id = nextId(data.users.map { it.id })
                data.users.add(User(id, r["name"], phone, r["position"], r["factory_id"], String.format("MF%03d", id), true, MODULES, ""))
                ok("Registered successfully, please login")
            }
        }
    }

    private fun sendOtp(phone: String, message: String): Any {
        if (data.users.none { it.phone == phone }) return login(0, "Mobile number is not registered", "", "")
        val otp = String.format("%06d", random.nextInt(1_000_000))
        otps[phone] = otp
        println("ERP stand-in: OTP for $phone is $otp")
        return login(1, message, "", "")
    }

    private fun verify(r: Request): Any {
        val user = data.users.find { it.phone == r["phone_no"] }
        if (user == null || r["otp"].isEmpty() || otps[user.phone] != r["otp"]) return login(0, "Invalid OTP", "", "")
        otps.remove(user.phone)
        user.uid = UUID.randomUUID().toString()
        return login(1, "Login successful", "${user.id}", user.uid!!)
    }

    private fun login(status: Int, message: String, id: String, uid: String) = mapOf("status" to status, "message" to message, "id" to id, "uid" to uid)

    private fun home(r: Request): Any {
        val user = session(r) ?: return mapOf("status" to 0, "message" to "Invalid session", "is_active" to "0")
        val home = mutableMapOf(
            "name" to user.name, "user_code" to user.userCode, "position" to user.position, "factory_id" to user.factoryIds,
            "is_active" to if (user.active) "1" else "0",
            "image" to if (user.image.isEmpty()) "" else "http://${r.host}/erp/images/${user.image}"
        )
        MODULES.forEach { home[it] = if (it in user.modules) "1" else "0" }
        return home
    }

    private fun editProfile(r: Request): Any {
        val user = session(r) ?: return fail("Invalid session")
        if (r["name"].isEmpty() || r["position"].isEmpty()) return fail("Name and position are required")
        user.name = r["name"]
        user.position = r["position"]
        if (r.image != null) {
            user.image = "user${user.id}_${images.size + 1}_" + (r.imageName ?: "image").replace(Regex("[^A-Za-z0-9._-]"), "_")
            images[user.image] = r.image
        }
        return ok("Profile updated")
    }

    // ---------------------------------------------------------------- orders

    private fun dealer(order: Order) = data.dealers.first { it.id == order.dealerId }
    private fun dispatchOf(orderId: Int) = data.dispatches.find { d -> d.rows.any { it.orderId == orderId } }
    private fun subTotal(order: Order) = order.products.sumOf { it.quantity * it.rate.toDouble() }
    private fun gstAmount(order: Order) = if (order.gst == "1") subTotal(order) * GST_RATE else 0.0
    private fun orderName(order: Order) = "#${order.orderNo}-${dealer(order).name}-${shown(order.date)}"

    private fun orderList(r: Request) = listFor(r) {
        data.orders.filter { "${it.factoryId}" == r["factory_id"] }
            .filter { matches(r["search"], it.orderNo, dealer(it).firmName, dealer(it).name, STATUS[it.status]) }
            .map {
                mapOf("id" to "${it.id}", "name" to dealer(it).name, "order_date" to shown(it.date), "order_no" to it.orderNo,
                    "status" to STATUS[it.status], "total_amount" to money(subTotal(it) + gstAmount(it)), "firm_name" to dealer(it).firmName)
            }
    }

    private fun orderDetail(r: Request) = listFor(r) {
        data.orders.filter { "${it.id}" == r["order_id"] }.map { o ->
            val d = dealer(o)
            val transporter = dispatchOf(o.id)?.let { dispatch -> data.transporters.find { it.id == dispatch.transporterId } }
            mapOf(
                "id" to "${o.id}", "order_no" to o.orderNo, "order_date" to shown(o.date), "order_status" to "${o.status}",
                "firm_name" to d.firmName, "dealer_code" to d.dealerCode, "phone_no" to d.phone, "center" to d.center, "district_name" to d.district,
                "factory_name" to data.factories.first { it.id == o.factoryId }.name, "location" to o.location, "remark" to o.remark,
                "ex_factory" to o.exFactory, "is_gst" to o.gst, "gst_no" to o.gstNo,
                "sub_total" to money(subTotal(o)), "gst_amount" to money(gstAmount(o)), "total_amount" to money(subTotal(o) + gstAmount(o)),
                "driver_name" to transporter?.name.orEmpty(), "driver_number" to transporter?.number.orEmpty(), "truck_no" to transporter?.truckNo.orEmpty(),
                "Product" to o.products.map {
                    mapOf("id" to "${it.id}", "product_id" to "${it.productId}", "is_updated" to it.updated, "product_name" to it.name,
                        "quantity" to "${it.quantity}", "rate" to it.rate)
                }
            )
        }
    }

    private fun orderStatus(r: Request) = write(r) {
        val order = data.orders.find { "${it.id}" == r["order_id"] && "${it.factoryId}" == r["plant_id"] }
        when {
            order == null -> fail("Order not found in this plant")
            order.status == DISPATCHED -> fail("A dispatched order cannot change status")
            r["status"] != "$APPROVED" && r["status"] != "$DISAPPROVED" -> fail("Unknown status")
            else -> { order.status = r["status"].toInt(); ok("Order ${STATUS[order.status]}") }
        }
    }

    private fun rateUpdate(r: Request) = write(r) {
        val product = data.orders.find { "${it.id}" == r["order_id"] }?.products?.find { "${it.productId}" == r["product_id"] }
        val rate = r["rate"].toDoubleOrNull()
        when {
            product == null -> fail("Product not found in this order")
            rate == null || rate <= 0 -> fail("Enter a valid rate")
            else -> { product.rate = r["rate"]; product.updated = 1; ok("Rate updated") }
        }
    }

    // ---------------------------------------------------------------- transport

    private fun transportList(r: Request) = listFor(r) {
        data.transporters.filter { "${it.factoryId}" == r["factory_id"] && matches(r["search"], it.name, it.number, it.truckNo) }.map {
            mapOf("id" to "${it.id}", "name" to it.name, "driver_number" to it.number, "truck_no" to it.truckNo,
                "created_date" to shown(it.date), "transport_ref_id" to "")
        }
    }

    private fun addTransport(r: Request) = write(r) {
        if (r["driver_name"].isEmpty() || r["driver_number"].isEmpty() || r["truck_no"].isEmpty() || r["factory_id"].isEmpty()) {
            return@write fail("Driver name, number and truck number are required")
        }
        data.transporters.add(Transporter(nextId(data.transporters.map { it.id }), r["factory_id"].toInt(), r["driver_name"],
            r["driver_number"], r["truck_no"], LocalDate.now().toString()))
        ok("Transport added")
    }

    private fun placeList(r: Request) = listFor(r) {
        data.orders.filter { "${it.factoryId}" == r["factory_id"] && it.status == APPROVED && dispatchOf(it.id) == null }.map {
            mapOf("id" to "${it.id}", "name" to dealer(it).name, "order_date" to shown(it.date), "order_no" to it.orderNo, "is_gst" to it.gst)
        }
    }

    /** The rows of an order field ({"Order": [{order_id, bill_no, is_updated}]}), checked against the factory's orders. */
    private fun dispatchRows(json: String, factoryId: Int, dispatch: Dispatch?): Pair<List<DispatchRow>?, String> {
        val rows = runCatching { JsonParser().parse(json).asJsonObject.getAsJsonArray("Order") }.getOrNull()
            ?: return null to "No order selected"
        var nextRow = nextId(data.dispatches.flatMap { d -> d.rows.map { it.id } })
        val result = rows.map { it.asJsonObject }.map { row ->
            val orderId = row.get("order_id").asString.toIntOrNull()
            val order = data.orders.find { it.id == orderId && it.factoryId == factoryId } ?: return null to "Order not found"
            val kept = dispatch?.rows?.find { it.orderId == order.id }
            val billNo = row.get("bill_no").asString
            if (kept == null && (order.status != APPROVED || dispatchOf(order.id) != null)) return null to "Order #${order.orderNo} is not ready to dispatch"
            if (order.gst == "1" && billNo.isEmpty()) return null to "Bill No is required for order #${order.orderNo}"
            DispatchRow(kept?.id ?: nextRow++, order.id, billNo, row.get("is_updated").asString.toIntOrNull() ?: 0)
        }
        return if (result.isEmpty() || result.map { it.orderId }.toSet().size < result.size) null to "Select each order once" else result to ""
    }

    private fun addDispatch(r: Request) = write(r) {
        val factoryId = r["factory_id"].toIntOrNull() ?: 0
        if (data.transporters.none { "${it.id}" == r["transport_id"] && it.factoryId == factoryId }) return@write fail("Transport not found")
        val (rows, error) = dispatchRows(r["order"], factoryId, null)
        if (rows == null) return@write fail(error)
        data.dispatches.add(Dispatch(nextId(data.dispatches.map { it.refId }), factoryId, r["transport_id"].toInt(), LocalDate.now().toString(), rows.toMutableList()))
        setStatus(rows.map { it.orderId }, DISPATCHED)
        ok("Orders dispatched")
    }

    private fun setStatus(orderIds: List<Int>, status: Int) = data.orders.filter { it.id in orderIds }.forEach { it.status = status }

    private fun dispatchList(r: Request) = listFor(r) {
        data.dispatches.filter { "${it.factoryId}" == r["factory_id"] }.map { d -> d to data.transporters.first { it.id == d.transporterId } }
            .filter { (_, t) -> matches(r["search"], t.name, t.number, t.truckNo) }
            .map { (d, t) ->
                mapOf("id" to "${t.id}", "name" to t.name, "driver_number" to t.number, "truck_no" to t.truckNo,
                    "created_date" to shown(d.date), "transport_ref_id" to "${d.refId}")
            }
    }

    private fun dispatchDetail(r: Request) = listFor(r) {
        data.dispatches.filter { "${it.refId}" == r["transport_ref_id"] }.map { d ->
            val t = data.transporters.first { it.id == d.transporterId }
            mapOf("id" to "${t.id}", "name" to t.name, "driver_number" to t.number, "truck_no" to t.truckNo, "created_date" to shown(d.date),
                "Order" to d.rows.map { row ->
                    mapOf("id" to "${row.id}", "order_id" to "${row.orderId}", "order_name" to orderName(data.orders.first { it.id == row.orderId }),
                        "bill_no" to row.billNo, "is_updated" to row.updated)
                })
        }
    }

    private fun editDispatch(r: Request) = write(r) {
        val dispatch = data.dispatches.find { "${it.refId}" == r["transport_ref_id"] } ?: return@write fail("Dispatch not found")
        if (data.transporters.none { "${it.id}" == r["transport_id"] && it.factoryId == dispatch.factoryId }) return@write fail("Transport not found")
        val (rows, error) = dispatchRows(r["order"], dispatch.factoryId, dispatch)
        if (rows == null) return@write fail(error)
        setStatus(dispatch.rows.map { it.orderId }, APPROVED)
        dispatch.rows = rows.toMutableList()
        dispatch.transporterId = r["transport_id"].toInt()
        setStatus(rows.map { it.orderId }, DISPATCHED)
        ok("Dispatch updated")
    }

    /** Deleting a row that is not stored (such as one never saved) changes nothing and succeeds. */
    private fun deleteDispatchRow(r: Request) = write(r) {
        for (dispatch in data.dispatches) {
            val row = dispatch.rows.find { "${it.id}" == r["trans_order_id"] } ?: continue
            dispatch.rows.remove(row)
            setStatus(listOf(row.orderId), APPROVED)
        }
        ok("Order removed from the dispatch")
    }

    private fun deleteDispatch(r: Request) = write(r) {
        val dispatch = data.dispatches.find { "${it.refId}" == r["transport_id"] } ?: return@write fail("Transport not found")
        data.dispatches.remove(dispatch)
        setStatus(dispatch.rows.map { it.orderId }, APPROVED)
        ok("Transport deleted")
    }

    // ---------------------------------------------------------------- payments

    private fun paymentList(r: Request) = listFor(r) {
        data.payments.filter { "${it.factoryId}" == r["factory_id"] }.map { p -> p to data.dealers.first { it.id == p.dealerId } }
            .filter { (p, d) -> matches(r["search"], d.firmName, d.name, p.amount, PAYMENT_MODES[p.type]) }
            .map { (p, d) ->
                mapOf("id" to "${p.id}", "amount" to p.amount, "name" to d.name, "firm_name" to d.firmName, "payment_date" to shown(p.date),
                    "payment_mode" to PAYMENT_MODES[p.type], "dealer_id" to "${p.dealerId}", "bank_id" to "${p.bankId}",
                    "from_bank" to p.fromBank, "cheque_no" to p.chequeNo, "remark" to p.remark)
            }
    }

    /** Adds a payment (payment null) or changes one. Cash needs no bank; cheque and online do. */
    private fun savePayment(r: Request, payment: Payment?): Any {
        val type = r["payment_type"].toIntOrNull() ?: 0
        val bankId = r["bank_id"].toIntOrNull() ?: 0
        val amount = r["amount"].toDoubleOrNull()
        when {
            amount == null || amount <= 0 -> return fail("Enter a valid amount")
            data.dealers.none { "${it.id}" == r["dealer_id"] } -> return fail("Dealer not found")
            type !in 1..3 -> return fail("Unknown payment type")
            type != CASH && (data.banks.none { it.id == bankId } || r["from_bank"].isEmpty() || r["cheque_no"].isEmpty()) -> return fail("Bank details are required")
            !isDate(r["payment_date"]) -> return fail("Payment date must be yyyy-MM-dd")
        }
        val saved = payment ?: Payment(nextId(data.payments.map { it.id }), r["factory_id"].toIntOrNull() ?: 0, 0, "", 0, 0, "", "", "", "")
            .also { data.payments.add(it) }
        saved.dealerId = r["dealer_id"].toInt()
        saved.amount = r["amount"]
        saved.type = type
        saved.bankId = bankId
        saved.fromBank = r["from_bank"]
        saved.chequeNo = r["cheque_no"]
        saved.date = r["payment_date"]
        saved.remark = r["remark"]
        return ok(if (payment == null) "Payment added" else "Payment updated")
    }

    // ---------------------------------------------------------------- staff and attendance

    private fun staffList(r: Request) = listFor(r) {
        data.staff.filter { "${it.factoryId}" == r["factory_id"] && matches(r["search"], it.name, STAFF_STATUS.getValue(it.active)) }.map {
            mapOf("id" to "${it.id}", "name" to it.name, "is_active" to STAFF_STATUS.getValue(it.active))
        }
    }

    private fun saveStaff(r: Request, staff: Staff?): Any {
        if (r["name"].isEmpty() || r["is_active"] !in STAFF_STATUS) return fail("Name and status are required")
        if (staff == null) {
            data.staff.add(Staff(nextId(data.staff.map { it.id }), r["factory_id"].toIntOrNull() ?: 0, r["name"], r["is_active"]))
            return ok("Staff added")
        }
        staff.name = r["name"]
        staff.active = r["is_active"]
        return ok("Staff updated")
    }

    private fun attendanceList(r: Request) = listFor(r) {
        data.staff.filter { "${it.factoryId}" == r["factory_id"] && it.active == "1" }.map { s ->
            val present = data.attendance.find { it.staffId == s.id && it.date == r["a_date"] }?.present ?: "0"
            mapOf("id" to "${s.id}", "name" to s.name, "is_present" to present)
        }
    }

    private fun saveAttendance(r: Request) = write(r) {
        val rows = runCatching { JsonParser().parse(r["attendance"]).asJsonObject.getAsJsonArray("Attendance").map { it.asJsonObject } }.getOrNull()
        if (rows.isNullOrEmpty()) return@write fail("No attendance to save")
        for (row in rows) {
            val staff = data.staff.find { "${it.id}" == row.get("staff_id").asString && "${it.factoryId}" == r["factory_id"] } ?: return@write fail("Staff not found")
            val date = row.get("a_date").asString
            if (!isDate(date)) return@write fail("Attendance date must be yyyy-MM-dd")
            val present = if (row.get("is_present").asString == "1") "1" else "0"
            data.attendance.find { it.staffId == staff.id && it.date == date }?.let { it.present = present }
                ?: data.attendance.add(Presence(staff.id, date, present))
        }
        ok("Attendance saved")
    }

    // ---------------------------------------------------------------- gifts and distribution

    private fun giftList(r: Request) = listFor(r) {
        data.gifts.filter { "${it.factoryId}" == r["factory_id"] && matches(r["search"], it.name) }.map {
            mapOf("id" to "${it.id}", "name" to it.name, "quantity" to "${it.quantity}", "min_quantity" to "${it.minQuantity}")
        }
    }

    private fun addGift(r: Request) = write(r) {
        val quantity = r["quantity"].toIntOrNull()
        val min = r["min_quantity"].toIntOrNull()
        if (r["name"].isEmpty() || quantity == null || quantity < 0 || min == null || min < 0) return@write fail("Name, quantity and min quantity are required")
        data.gifts.add(Gift(nextId(data.gifts.map { it.id }), r["factory_id"].toIntOrNull() ?: 0, r["name"], quantity, min))
        ok("Gift added")
    }

    private fun editGift(r: Request) = write(r) {
        val gift = data.gifts.find { "${it.id}" == r["gift_id"] } ?: return@write fail("Gift not found")
        val min = r["min_quantity"].toIntOrNull()
        if (r["name"].isEmpty() || min == null || min < 0) return@write fail("Name and min quantity are required")
        gift.name = r["name"]
        gift.minQuantity = min
        ok("Gift updated")
    }

    private fun addStock(r: Request) = write(r) {
        val gift = data.gifts.find { "${it.id}" == r["gift_id"] } ?: return@write fail("Gift not found")
        val quantity = r["quantity"].toIntOrNull()
        if (quantity == null || quantity <= 0) return@write fail("Enter a valid quantity")
        gift.quantity += quantity
        ok("Stock added")
    }

    private fun distributionList(r: Request) = listFor(r) {
        data.distributions.mapNotNull { d -> data.gifts.find { it.id == d.giftId && "${it.factoryId}" == r["factory_id"] }?.let { d to it } }
            .filter { (d, g) -> matches(r["search"], d.name, g.name) }
            .map { (d, g) ->
                mapOf("id" to "${d.id}", "d_name" to d.name, "g_name" to g.name, "gift_id" to "${g.id}", "quantity" to "${d.quantity}",
                    "date" to shown(d.date), "remark" to d.remark)
            }
    }

    /** Takes the distributed quantity from the gift's stock; an edit first gives back what it had taken. */
    private fun saveDistribution(r: Request, distribution: Distribution?): Any {
        val gift = data.gifts.find { "${it.id}" == r["gift_id"] } ?: return fail("Gift not found")
        val quantity = r["quantity"].toIntOrNull()
        if (r["name"].isEmpty() || quantity == null || quantity <= 0 || !isDate(r["d_date"])) return fail("Name, quantity and date (yyyy-MM-dd) are required")
        val given = if (distribution != null && distribution.giftId == gift.id) distribution.quantity else 0
        if (gift.quantity + given < quantity) return fail("Only ${gift.quantity + given} left in stock")
        if (distribution != null) data.gifts.find { it.id == distribution.giftId }?.let { it.quantity += distribution.quantity }
        gift.quantity -= quantity
        val saved = distribution ?: Distribution(nextId(data.distributions.map { it.id }), 0, "", 0, "", "").also { data.distributions.add(it) }
        saved.giftId = gift.id
        saved.name = r["name"]
        saved.quantity = quantity
        saved.date = r["d_date"]
        saved.remark = r["remark"]
        return ok(if (distribution == null) "Gift distributed" else "Distribution updated")
    }

    private fun deleteDistribution(r: Request) = write(r) {
        val distribution = data.distributions.find { "${it.id}" == r["distribute_id"] } ?: return@write fail("Distribution not found")
        data.distributions.remove(distribution)
        data.gifts.find { it.id == distribution.giftId }?.let { it.quantity += distribution.quantity }
        ok("Distribution deleted")
    }

    companion object {
        val MODULES = listOf("is_order", "transport", "payment", "staff", "attendance", "gift")
        val STATUS = listOf("", "Pending", "Approved", "Disapproved", "Dispatched")
        const val APPROVED = 2
        const val DISAPPROVED = 3
        const val DISPATCHED = 4
        const val GST_RATE = 0.28
        val PAYMENT_MODES = listOf("", "Cash", "Cheque", "Online")
        const val CASH = 1
        val STAFF_STATUS = mapOf("1" to "Active", "2" to "Inactive")
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8089
    ErpServer(port).start()
    println("ERP stand-in on http://127.0.0.1:$port/erp/api_v2/")
}
