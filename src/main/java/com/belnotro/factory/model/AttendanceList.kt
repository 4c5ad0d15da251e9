/*
 * Gson can fill this list straight from a JSON array of objects keyed id, is_present and name.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class AttendanceList : ArrayList<AttendanceList.AttendanceListItem>() {
    data class AttendanceListItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("is_present")
        val isPresent: String,
        @SerializedName("name")
        val name: String
    )
}
