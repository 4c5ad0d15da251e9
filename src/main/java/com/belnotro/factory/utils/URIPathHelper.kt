package com.belnotro.factory.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a picked image's Uri into a file path that can be decoded and uploaded. A content Uri
 * has no file of its own, so its bytes are copied into the app's cache.
 */
class URIPathHelper {
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_image")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
