/*
 * Keeps a composable close icon in an object-level val, so every caller shares one lambda
 * instance.
 */
package com.example.pullit.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Singleton holder for the composable lambdas of FullScreenImageViewer. */
internal object ComposableSingletonsFullScreenImageViewer {

    /**
     * Drawn white, with "Close" as its accessibility description.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Close, contentDescription = "Close", tint = Color.White)
    }
}
