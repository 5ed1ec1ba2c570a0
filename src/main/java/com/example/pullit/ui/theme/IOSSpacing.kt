/*
 * Spacing steps in dp, rising from 4 to 64.
 */
package com.example.pullit.ui.theme

import androidx.compose.ui.unit.dp

object IOSSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp
    val xxl = 48.dp
    val xxxl = 64.dp
}
