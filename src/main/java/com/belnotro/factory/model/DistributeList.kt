/*
 * Gson can fill this list from a JSON array of distribution records.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class DistributeList : ArrayList<DistributeList.DistributeListItem>() {
    /**
     * All seven fields are Strings, quantity and date included, so numbers and dates need parsing
     * before use.
     */
    data class DistributeListItem(
        @SerializedName("d_name")
        val dName: String,
        @SerializedName("date")
        val date: String,
        @SerializedName("g_name")
        val gName: String,
        @SerializedName("gift_id")
        val giftId: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("quantity")
        val quantity: String,
        @SerializedName("remark")
        val remark: String
    )
}
