/*
 * Holds one context-menu entry: title, optional icon, destructive flag, click callback.
 */
package com.example.pullit.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class IOSContextAction(
    val title: String,
    val icon: ImageVector? = null,
    val destructive: Boolean = false,
    val onClick: () -> Unit
)
