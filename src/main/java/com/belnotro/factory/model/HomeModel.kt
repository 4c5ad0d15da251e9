/*
 * Receives one flat JSON object from Gson, with every value typed as String, including flag-like
 * keys such as is_order and is_active.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

data class HomeModel(
    @SerializedName("attendance")
    val attendance: String,
    @SerializedName("gift")
    val gift: String,
    @SerializedName("is_order")
    val isOrder: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("payment")
    val payment: String,
    @SerializedName("staff")
    val staff: String,
    @SerializedName("transport")
    val transport: String,
    @SerializedName("user_code")
    val user_code: String,
    @SerializedName("position")
    val position: String,
    @SerializedName("factory_id")
    val factory_id: String,
    @SerializedName("is_active")
    val is_active: String,
    @SerializedName("image")
    val image: String
)
