package com.example.pullit.ui.import_recipe

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPickedImage(
    context: Context,
    uri: Uri,
    selectedImageBytes: MutableState<ByteArray?>,
) {
    // Reads on the caller's dispatcher; if no stream opens, null is stored and the selection is
    // cleared. The stream is closed after reading.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    // State is updated on the main thread
    withContext(Dispatchers.Main) { selectedImageBytes.value = bytes }
}
