/*
 * Models a JSON array of products for Gson, each one an id and a name held as strings.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

class Product : ArrayList<Product.ProductItem>(){
    data class ProductItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
