/*
 * Gson target for a response with a message text and a numeric status.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

data class InsertModel(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
