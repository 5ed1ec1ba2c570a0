package com.example.pullit.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Window insets for the safe drawing area and the system bars */
object IOSSafeArea {
    /**
     * Includes the system bars plus cutouts and the keyboard. top and bottom cover only the bars.
     */
    val drawing: WindowInsets
        @Composable
        get() = WindowInsets.safeDrawing

    val top: WindowInsets
        @Composable
        get() = WindowInsets.statusBars

    val bottom: WindowInsets
        @Composable
        get() = WindowInsets.navigationBars
}

/** Apply safe drawing area padding into a Modifier chain */
@Composable
fun Modifier.iosSafeAreaPadding(): Modifier {
    // Reads the current insets during composition, so padding updates as insets change. All four
    // sides are applied.
    val insets = WindowInsets.safeDrawing.asPaddingValues()
    return this.padding(insets)
}
