/*
 * Corner radius sizes in dp, from small to fully rounded.
 */
package com.example.pullit.ui.theme

import androidx.compose.ui.unit.dp

object IOSRadius {
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val full = 9999.dp // Fully rounded
}
