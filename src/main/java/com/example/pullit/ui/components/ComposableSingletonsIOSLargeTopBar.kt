package com.example.pullit.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton holder for the composable lambdas of IOSLargeTopBar. */
internal object ComposableSingletonsIOSLargeTopBar {

    /**
     * Empty default slots, shared so every call gets the same no-op instance.
     */
    internal val lambda242934369: @Composable () -> Unit = {}

    internal val lambdaNeg106014017: @Composable RowScope.() -> Unit = {}
}
