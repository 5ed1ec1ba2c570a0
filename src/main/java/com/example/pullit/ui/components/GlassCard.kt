/*
 * Draws caller content on a rounded, theme-colored Surface with a soft shadow and a thin outline
 * at 30% alpha; cornerRadius shapes both the shadow and the surface.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Rounded surface card with a soft, faintly tinted shadow and a thin outline.
 *
 * Usage:
 *   GlassCard(modifier = Modifier.padding(16.dp)) {
 *     Text("Card content")
 *   }
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
    content: @Composable () -> Unit,
) {
    // The shadow shape matches the Surface shape so it follows the same corners; with clip = false
    // the shadow modifier itself clips nothing.
    Surface(
        modifier = modifier.shadow(
            elevation = 6.dp,
            shape = RoundedCornerShape(cornerRadius),
            clip = false,
            ambientColor = Color(0x0F3D2C1E),
            spotColor = Color(0x0F3D2C1E),
        ),
        shape = RoundedCornerShape(cornerRadius),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)),
    ) {
        // No padding is added around content.
        content()
    }
}
