/*
 * Draws an outlined close icon at 18 dp in textSecondary, read out to accessibility services as
 * "Clear".
 */
package com.example.pullit.ui.import_recipe

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.pullit.ui.theme.textSecondary

@Composable
internal fun ClearIcon() {
    // Size and tint are fixed here, so every caller gets the same look.
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "Clear",
        modifier = Modifier.size(18.dp),
        tint = textSecondary,
    )
}
