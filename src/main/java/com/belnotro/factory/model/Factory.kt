/*
 * Gson can fill this list from a JSON array of factories, each object giving id and name.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class Factory : ArrayList<Factory.FactoryItem>(){
    data class FactoryItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
