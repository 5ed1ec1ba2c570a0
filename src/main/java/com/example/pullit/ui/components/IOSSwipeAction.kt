package com.example.pullit.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Acción que se muestra al deslizar una fila, al estilo de iOS.
 */
data class IOSSwipeAction(
    val icon: ImageVector,
    val label: String,
    val tint: Color,
    val background: Color,
    val onClick: () -> Unit,
)
