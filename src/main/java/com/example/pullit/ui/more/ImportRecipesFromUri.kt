/*
 * Imports recipes from a chosen file by reading the whole stream into memory and passing the bytes
 * to the view model. It then toasts the imported count or a generic failure.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.example.pullit.viewmodel.RecipeListViewModel

internal suspend fun importRecipesFromUri(
    context: Context,
    uri: Uri,
    viewModel: RecipeListViewModel
) {
    // A null stream, a read error and an import error all end up as the same failure message.
    val result = runCatching {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("Could not open file")
        viewModel.importRecipesFromBytes(bytes)
    }
    // On success, it is the count that importRecipesFromBytes returns.
    val message = result.fold(
        onSuccess = { "Imported $it recipes" },
        onFailure = { "Import failed" }
    )
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
