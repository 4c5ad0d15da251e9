/*
 * Models a JSON array of staff members for Gson, with the is_active flag held as a string rather
 * than a Boolean.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class StaffList : ArrayList<StaffList.StaffListItem>(){
    data class StaffListItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("is_active")
        val isActive: String,
        @SerializedName("name")
        val name: String
    )
}
