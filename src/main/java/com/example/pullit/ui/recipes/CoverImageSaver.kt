/*
 * Copies a picked image into app storage. CoverImageSaver keeps the context and URI and, when
 * invoked, calls copyImageToInternal. That function runs the blocking saveImage on the IO
 * dispatcher and falls back to the URI string when saveImage returns null. The caller therefore
 * always gets a string: either the copy's absolute path or the original URI.
 */
package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the picked image into internal storage when invoked.
 */
internal class CoverImageSaver(
    private val context: Context,
    private val selectedUri: Uri
) {
    /**
     * Suspends while copying and yields the resulting string.
     */
    suspend operator fun invoke(): String = copyImageToInternal(context, selectedUri)
}

/**
 * Copies the image behind a picked content [uri] to filesDir/images/<uuid>.jpg and returns the
 * copy's absolute path, or null when the image cannot be read or written. Blocking: call it off the
 * main thread.
 */
internal fun saveImage(context: Context, uri: Uri): String? {
    return try {
        val dir = File(context.filesDir, "images").apply { mkdirs() }
        // Each call gets a fresh random name, so picking the same image twice leaves two separate
        // copies.
        val file = File(dir, "${UUID.randomUUID()}.jpg")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        null
    }
}

/**
 * [saveImage] on the IO dispatcher; when the copy fails, the picked URI itself is kept.
 */
internal suspend fun copyImageToInternal(context: Context, uri: Uri): String =
    withContext(Dispatchers.IO) { saveImage(context, uri) } ?: uri.toString()
