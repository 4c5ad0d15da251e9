/*
 * Holds a list of orders that Gson can fill straight from a JSON array, since Order is itself an
 * ArrayList of OrderItem.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class Order : ArrayList<Order.OrderItem>(){
    /**
     * Each field maps a snake_case JSON key. Dates and amounts stay as strings, and only status is
     * nullable.
     */
    data class OrderItem(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("order_date") val orderDate: String,
        @SerializedName("order_no") val orderNo: String,
        @SerializedName("status") val status: String?,
        @SerializedName("total_amount") val totalAmount: String,
        @SerializedName("firm_name") val firm_name: String
    )
}
