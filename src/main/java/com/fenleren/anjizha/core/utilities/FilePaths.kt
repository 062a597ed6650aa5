package com.fenleren.anjizha.core.utilities

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import timber.log.Timber
import java.io.File

object FilePaths {

    /**
     * Copies the picked content into the app's cache under its display name (or a time-based
     * name) and returns the copy; null when it cannot be read.
     */
    fun copyFileToPath(context: Context, uri: Uri): File? = try {
        val resolver = context.contentResolver
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
        val name = displayName(context, uri)?.replace('/', '_')
            ?: (System.currentTimeMillis().toString() + (extension?.let { ".$it" } ?: ""))
        val file = File(context.cacheDir, name)
        resolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            file
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    private fun displayName(context: Context, uri: Uri): String? =
        if (uri.scheme == "file") uri.lastPathSegment
        else context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
}
