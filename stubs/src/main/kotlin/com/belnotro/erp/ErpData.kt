/*
 * Stand-in for the factory's ERP server (the real one cannot be had here): its data, loaded fresh
 * from the seed file seed.json beside this class and changed in memory by the endpoints.
 */
package com.belnotro.erp

import com.google.gson.Gson
import java.io.InputStreamReader

class Factory(val id: Int, val name: String)

class User(
    val id: Int, var name: String, val phone: String, var position: String, val factoryIds: String,
    val userCode: String, val active: Boolean, val modules: List<String>, var image: String
) {
    /** Set by OTP verification; every later call must carry it with the user's id. */
    var uid: String? = null
}

class Dealer(val id: Int, val name: String, val firmName: String, val dealerCode: String, val phone: String, val center: String, val district: String)

class Bank(val id: Int, val name: String)

class Product(val id: Int, val productId: Int, val name: String, val quantity: Int, var rate: String, var updated: Int)

class Order(
    val id: Int, val factoryId: Int, val orderNo: String, val dealerId: Int, val date: String, val location: String,
    val exFactory: String, val gst: String, val gstNo: String, val remark: String, var status: Int, val products: MutableList<Product>
)

class Transporter(val id: Int, val factoryId: Int, val name: String, val number: String, val truckNo: String, val date: String)

class DispatchRow(val id: Int, val orderId: Int, val billNo: String, val updated: Int)

class Dispatch(val refId: Int, val factoryId: Int, var transporterId: Int, val date: String, var rows: MutableList<DispatchRow>)

class Payment(
    val id: Int, val factoryId: Int, var dealerId: Int, var amount: String, var type: Int, var bankId: Int,
    var fromBank: String, var chequeNo: String, var date: String, var remark: String
)

class Staff(val id: Int, val factoryId: Int, var name: String, var active: String)

class Presence(val staffId: Int, val date: String, var present: String)

class Gift(val id: Int, val factoryId: Int, var name: String, var quantity: Int, var minQuantity: Int)

class Distribution(val id: Int, var giftId: Int, var name: String, var quantity: Int, var date: String, var remark: String)

class ErpData(
    val factories: List<Factory>, val users: MutableList<User>, val dealers: List<Dealer>, val banks: List<Bank>,
    val orders: MutableList<Order>, val transporters: MutableList<Transporter>, val dispatches: MutableList<Dispatch>,
    val payments: MutableList<Payment>, val staff: MutableList<Staff>, val attendance: MutableList<Presence>,
    val gifts: MutableList<Gift>, val distributions: MutableList<Distribution>
) {
    companion object {
        fun load(): ErpData = InputStreamReader(ErpData::class.java.getResourceAsStream("seed.json")!!, Charsets.UTF_8)
            .use { Gson().fromJson(it, ErpData::class.java) }
    }
}
