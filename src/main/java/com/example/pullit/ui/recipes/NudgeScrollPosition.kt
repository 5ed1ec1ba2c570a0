package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * A suspend function which adjusts the scroll position of the wheel by snapping in the amount
 * [snap].
 */
suspend fun nudgeScrollPosition(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    snap: Float,
) {
    // Relative jump with no animation; e.g. value 2.0 with snap -1 gives 1.0.
    scrollPosition.snapTo(scrollPosition.value + snap)
}
