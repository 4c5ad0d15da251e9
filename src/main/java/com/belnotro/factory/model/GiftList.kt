/*
 * Because GiftList itself extends ArrayList, Gson can parse a top-level JSON array of gift objects
 * straight into it.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class GiftList : ArrayList<GiftList.GiftListItem>(){
    data class GiftListItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("quantity")
        val quantity: String,
        @SerializedName("min_quantity")
        val min_quantity: String
    )
}
