@file:JvmName("IOSSafeAreaKt")

package com.example.pullit.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Apply safe drawing area padding into a Modifier chain */
@Composable
fun Modifier.iosSafeAreaPadding(): Modifier {
    // Reads the current insets during composition, so padding updates as insets change. All four
    // sides are applied.
    val insets = WindowInsets.safeDrawing.asPaddingValues()
    return this.padding(insets)
}
