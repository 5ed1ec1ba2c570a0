/*
 * Turns horizontal drags into roulette scroll movement. Each drag event adds a fractional step to
 * the shared dragOffset. On release, the rounded total is added to the scroll position and sprung
 * to a whole index through settleScrollPosition. A cancel only snaps by the rounded total through
 * nudgeScrollPosition. isShuffling is read once, when the handler starts.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.round

suspend fun PointerInputScope.rouletteDragHandler(
    isShuffling: MutableState<Boolean>,
    scrollPosition: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    dragOffset: MutableFloatState
) {
    // Disable user input while the roulette is spinning
    if (isShuffling.value) return

    // Dragging left by 150 px adds -(-150) / 75 = +2 positions. dragOffset is reset before
    // launching, so the next gesture starts from zero.
    detectHorizontalDragGestures(
        onHorizontalDrag = { _, dragAmount ->
            val dragSpeed = 75f // Lower = faster spinning
            // Accumulate the drag delta into offset
            val delta = -dragAmount / dragSpeed
            dragOffset.floatValue += delta
        },
        onDragEnd = {
            val offset = round(dragOffset.floatValue)
            val currentPosition = scrollPosition.value
            val dragEndPosition = currentPosition + offset
            dragOffset.floatValue = 0f
            scope.launch { settleScrollPosition(scrollPosition, dragEndPosition) }
        },
        onDragCancel = {
            val offset = round(dragOffset.floatValue)
            dragOffset.floatValue = 0f
            scope.launch { nudgeScrollPosition(scrollPosition, offset) }
        }
    )
}
