package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

/**
 * Extends ArrayList so Gson can read a top-level JSON array of orders straight into Order.
 */
class Order : ArrayList<Order.OrderItem>(){
    data class OrderItem(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("order_date") val orderDate: String,
        @SerializedName("order_no") val orderNo: String,
        @SerializedName("status") val status: String?,
        @SerializedName("total_amount") val totalAmount: String,
        @SerializedName("firm_name") val firm_name: String
    )

    override val size: Int
        get() = super.size

    /**
     * OrderItem is a data class, so lookups and removals match on all seven fields, not on id
     * alone.
     */
    override fun indexOf(element: Order.OrderItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Order.OrderItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Order.OrderItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Order.OrderItem {
        return super.removeAt(index)
    }

    override fun contains(element: Order.OrderItem): Boolean {
        return super.contains(element)
    }
}
