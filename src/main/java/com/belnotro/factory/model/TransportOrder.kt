/*
 * Gson model for a JSON array of orders, each keyed by id and order number.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class TransportOrder : ArrayList<TransportOrder.TransportOrderItem>(){
    /**
     * is_gst is read as a string, not a number.
     */
    data class TransportOrderItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("order_date")
        val orderDate: String,
        @SerializedName("order_no")
        val orderNo: String,
        @SerializedName("is_gst")
        val is_gst: String
    )
}
