package com.example.pullit.ui.components

import androidx.compose.runtime.Composable

/** Singleton holder for the composable lambdas of IOSSheet. */
internal object ComposableSingletonsIOSSheet {

    /**
     * Shared slot lambda that draws only the sheet's grabber.
     */
    internal val grabberDragHandle: @Composable () -> Unit = {
        IOSGrabber()
    }
}
