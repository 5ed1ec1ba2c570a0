/*
 * Groups seven colors into one value, visible only within this file.
 */
package com.example.pullit.ui.components

import androidx.compose.ui.graphics.Color

private data class ToasterColors(
    val body: Color,
    val front: Color,
    val slot: Color,
    val slotInner: Color,
    val steam: Color,
    val highlight: Color,
    val shadow: Color,
)
