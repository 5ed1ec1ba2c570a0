package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * A suspend function which snaps the scroll position to the beginning of the scroller.
 */
suspend fun resetScrollPosition(
    scrollPosition: Animatable<Float, AnimationVector1D>,
) {
    // Jumps straight to zero; snapTo also cancels any animation still running.
    scrollPosition.snapTo(0f)
}
