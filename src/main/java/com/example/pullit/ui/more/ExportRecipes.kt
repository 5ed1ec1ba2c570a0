/*
 * Starts a recipe export by building the archive bytes through the view model and holding them in
 * shared state. It then opens a save-document picker with a timestamped file name.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.example.pullit.viewmodel.RecipeListViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun exportRecipes(
    viewModel: RecipeListViewModel,
    context: Context,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingExportBytes: MutableState<ByteArray?>
) {
    val bytes = viewModel.exportAllRecipes()
    // An empty array means there is nothing to export, so the picker never opens and
    // pendingExportBytes keeps its previous value.
    if (bytes.isEmpty()) {
        Toast.makeText(context, "No recipes to export", Toast.LENGTH_SHORT).show()
        return
    }
    // Kept until the document picker returns a destination
    pendingExportBytes.value = bytes
    // Locale.US keeps the digits in the name Western on every device. The stamp has one-second
    // resolution.
    val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(
        Date()
    )
    exportLauncher.launch("pullit-recipes-$timestamp.pullitrecipe.zip")
}
