package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

/**
 * The order rows of one dispatch, sent as JSON in the single order field of
 * factory_add_order_v2.php and factory_edit_order.php.
 */
data class TransportOrderListModel(
    @SerializedName("Order")
    val order: ArrayList<Order>
) {
    data class Order(
        @SerializedName("order_id")
        val orderId: String,
        @SerializedName("bill_no")
        val billNo: String,
        @SerializedName("is_updated")
        val isUpdated: String
    )
}
