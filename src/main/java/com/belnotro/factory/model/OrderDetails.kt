/*
 * Models an order-details response for Gson: the top-level type is itself a list of orders, and
 * each order holds dealer, firm, tax, amount, status and truck fields plus a nested list of
 * product lines. Every field is a String except a product's is_updated, so amounts and quantities
 * must be parsed before any arithmetic.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

/**
 * Extending ArrayList with a concrete element type lets Gson read a top-level JSON array straight
 * into this class, with no type token.
 */
class OrderDetails : ArrayList<OrderDetails.OrderDetailsItem>(){
    /**
     * One order; each SerializedName key must match the JSON exactly, so "Product" stays
     * capitalized while ex_factory fills exFactory.
     */
    data class OrderDetailsItem(
        @SerializedName("firm_name")
        val firm_name: String,
        @SerializedName("dealer_code")
        val dealer_code: String,
        @SerializedName("phone_no")
        val phone_no: String,
        @SerializedName("center")
        val center: String,
        @SerializedName("district_name")
        val district_name: String,
        @SerializedName("ex_factory")
        val exFactory: String,
        @SerializedName("gst_no")
        val gst_no: String,
        @SerializedName("factory_name")
        val factoryName: String,
        @SerializedName("gst_amount")
        val gstAmount: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("is_gst")
        val isGst: String,
        @SerializedName("location")
        val location: String,
        @SerializedName("order_date")
        val orderDate: String,
        @SerializedName("order_no")
        val orderNo: String,
        @SerializedName("order_status")
        val orderStatus: String,
        @SerializedName("Product")
        val product: List<Product>,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("sub_total")
        val subTotal: String,
        @SerializedName("total_amount")
        val totalAmount: String,
        @SerializedName("driver_name")
        val driver_name: String,
        @SerializedName("driver_number")
        val driver_number: String,
        @SerializedName("truck_no")
        val truck_no: String
    ){
        // One order line; quantity "3" and rate "150" give 450 only after conversion to numbers.
        data class Product(
            @SerializedName("id")
            val id: String,
            @SerializedName("product_id")
            val product_id: String,
            @SerializedName("is_updated")
            val isUpdated: Int,
            @SerializedName("product_name")
            val product_name: String,
            @SerializedName("quantity")
            val quantity: String,
            @SerializedName("rate")
            val rate: String
        )
    }
}
