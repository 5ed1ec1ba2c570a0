/*
 * Shows a bold "Retry" label in the labelLarge style, declared on RowScope so it can only be
 * called inside a Row.
 */
package com.example.pullit.ui.import_recipe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.RetryLabel() {
    Text("Retry", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
}
