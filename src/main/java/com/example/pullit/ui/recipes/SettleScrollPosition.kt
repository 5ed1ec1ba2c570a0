package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlin.math.round

/**
 * A suspend function which moves the finger scroll or roulette scroll to a settled position.
 */
suspend fun settleScrollPosition(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    finalPos: Float,
) {
    // Jump to the drag end so the spring starts there.
    scrollPosition.snapTo(finalPos)

    // Whole numbers are resting slots: 3.4 settles on 3.0.
    val destination = round(scrollPosition.value)
    scrollPosition.animateTo(
        targetValue = destination,
        animationSpec = spring(
            dampingRatio = 0.75f,
            stiffness = 1500f,
        ),
    )
}
