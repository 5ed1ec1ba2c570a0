package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Another suspend function which snaps the scroll position to the beginning of the scroller,
 * like [resetScrollPosition].
 */
suspend fun resetScrollPositionAlt(
    scrollPosition: Animatable<Float, AnimationVector1D>,
) {
    // Same as resetScrollPosition: snapping cancels any running animation before jumping to zero.
    scrollPosition.snapTo(0f)
}
