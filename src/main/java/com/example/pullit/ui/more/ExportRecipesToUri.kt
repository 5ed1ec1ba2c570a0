package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.pullit.data.model.Recipe

internal fun exportRecipesToUri(
    context: Context,
    uri: Uri,
    bytes: ByteArray,
    recipes: State<List<Recipe>>
) {
    // Any exception while opening or writing maps to "Export failed", and so does a null stream,
    // which would otherwise count as success with nothing written.
    val success = runCatching {
        context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
            ?: error("Could not open file")
    }.isSuccess
    // The count reflects the current recipe list, not the bytes written.
    val message = if (success) "Exported ${recipes.value.size} recipes" else "Export failed"
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
