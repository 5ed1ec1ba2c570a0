package com.example.pullit.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Velocity
import com.example.pullit.ui.theme.IOSMotion
import kotlin.math.abs
import kotlin.math.sign

/**
 * Rubber-band overscroll for the vertical scrollables inside: a drag past either end moves the
 * content with growing resistance (at most about a third of the box's height), and on release it
 * springs back. Dragging back towards the rest position first undoes the stretch before the list
 * scrolls again.
 */
@Composable
fun IOSRubberBandBox(content: @Composable () -> Unit) {
    var offsetY by remember { mutableFloatStateOf(0f) }
    var height by remember { mutableFloatStateOf(0f) }

    val connection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val current = offsetY
                if (source != NestedScrollSource.UserInput || current == 0f || available.y == 0f ||
                    sign(available.y) == sign(current)
                ) return Offset.Zero
                // Moving back towards rest: shrink the stretch, never past zero.
                val consumed = if (abs(available.y) > abs(current)) -current else available.y
                offsetY = current + consumed
                return Offset(0f, consumed)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source != NestedScrollSource.UserInput || available.y == 0f) return Offset.Zero
                val limit = (height / 3f).coerceAtLeast(1f)
                // Resistance grows as the stretch approaches the limit.
                val resistance = 0.5f * (1f - abs(offsetY) / limit).coerceIn(0f, 1f)
                offsetY = (offsetY + available.y * resistance).coerceIn(-limit, limit)
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (offsetY == 0f) return Velocity.Zero
                springBack(available.y)
                // The fling started while stretched is spent on the spring-back.
                return available
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (offsetY != 0f) springBack(available.y)
                return Velocity.Zero
            }

            private suspend fun springBack(velocity: Float) {
                animate(
                    initialValue = offsetY,
                    targetValue = 0f,
                    initialVelocity = velocity,
                    animationSpec = IOSMotion.defaultSpring,
                ) { value, _ -> offsetY = value }
            }
        }
    }

    Box(
        modifier = Modifier
            .onSizeChanged { height = it.height.toFloat() }
            .nestedScroll(connection)
            .graphicsLayer { translationY = offsetY },
        propagateMinConstraints = true,
    ) {
        content()
    }
}
