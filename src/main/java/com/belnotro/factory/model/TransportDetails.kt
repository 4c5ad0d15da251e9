/*
 * Gson model for a JSON array of transport records, each with truck and driver fields and a nested
 * order list; subclassing ArrayList lets Gson fill the class straight from the array.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class TransportDetails : ArrayList<TransportDetails.TransportDetailsItem>(){
    data class TransportDetailsItem(
        @SerializedName("created_date")
        val createdDate: String,
        @SerializedName("driver_number")
        val driverNumber: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("Order")
        val order: ArrayList<Order>,
        @SerializedName("truck_no")
        val truckNo: String
    ) {
        /**
         * Element of the capitalised "Order" key; is_updated arrives as a number.
         */
        data class Order(
            @SerializedName("id")
            val id: String,
            @SerializedName("is_updated")
            val isUpdated: Int,
            @SerializedName("order_id")
            val orderId: String,
            @SerializedName("order_name")
            val order_name: String,
            @SerializedName("bill_no")
            val billNo: String
        )
    }
}
