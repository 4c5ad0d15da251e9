/*
 * Maps a JSON object whose "Frames" array Gson parses into Frame entries, each holding frame and
 * id strings.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

data class FrameList(
    @SerializedName("Frames")
    val frames: ArrayList<Frame>
){
    data class Frame(
        @SerializedName("frame")
        val frame: String,
        @SerializedName("id")
        val id: String
    )
}
