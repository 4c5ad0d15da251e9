/*
 * Gson target for a response with a message, a numeric status and two string identifiers, uid and
 * id.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("id")
    val id: String
)
