/*
 * Gson can fill this list from a JSON array whose objects carry bank_name and id.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class BankList : ArrayList<BankList.BankListItem>() {
    data class BankListItem(
        @SerializedName("bank_name")
        val bankName: String,
        @SerializedName("id")
        val id: String
    )
}
