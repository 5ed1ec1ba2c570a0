package com.example.pullit.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Singleton holder for the composable lambdas of IOSLargeTopBar. */
internal object ComposableSingletonsIOSLargeTopBar {

    /**
     * Empty default slots, shared so every call gets the same no-op instance.
     */
    internal val emptyNavigationIcon: @Composable () -> Unit = {}

    internal val emptyActions: @Composable RowScope.() -> Unit = {}
}
