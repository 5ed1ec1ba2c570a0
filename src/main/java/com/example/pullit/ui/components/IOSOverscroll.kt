package com.example.pullit.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * iOS-style rubber band overscroll for Android.
 *
 * Implementation:
 * - Disables Android's default overscroll (overscroll configuration = null).
 * - Wraps the content in [IOSRubberBandBox], which provides the rubber band effect.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WithIOSOverscroll(
    content: @Composable () -> Unit
) {
    // Disable Android's default overscroll effect and use the rubber band box instead
    CompositionLocalProvider(
        LocalOverscrollConfiguration provides null
    ) {
        // The null configuration above removes the platform's own overscroll for scrollables
        // inside, so this box's rubber band is the only effect left.
        IOSRubberBandBox {
            content()
        }
    }
}
