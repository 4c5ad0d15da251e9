/*
 * Gson model for a flat JSON array of transport records; unlike TransportDetails it carries no
 * order list but adds transport_ref_id.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class TransportList : ArrayList<TransportList.TransportListItem>() {
    data class TransportListItem(
        @SerializedName("created_date") val createdDate: String,
        @SerializedName("driver_number") val driverNumber: String,
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("truck_no") val truckNo: String,
        @SerializedName("transport_ref_id") val transportRefId: String
    )
}
