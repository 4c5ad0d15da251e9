/*
 * Gson fills this list from a JSON array of dealers; firm_name and dealer_code keep the JSON keys
 * as property names.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class Dealer : ArrayList<Dealer.DealerItem>() {
    data class DealerItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("firm_name")
        val firm_name: String,
        @SerializedName("dealer_code")
        val dealer_code: String
    )
}
