/*
 * Wraps per-staff attendance entries under the JSON key Attendance; is_present is a var, so
 * entries can be edited in place.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

data class AttendanceUpdateModel(
    @SerializedName("Attendance")
    val attendance: ArrayList<Attendance>
) {
    data class Attendance(
        @SerializedName("staff_id")
        val staff_id: String,
        @SerializedName("a_date")
        val a_date: String,
        @SerializedName("is_present")
        var is_present: String
    )
}
