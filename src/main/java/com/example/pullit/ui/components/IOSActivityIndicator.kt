/*
 * Draws a spinner of eight rounded ticks set radially on a Canvas. An infinite transition drives a
 * fractional phase from 0 to 8 every 800 ms. On each frame, every tick's alpha comes from how far
 * it trails that phase, so the bright spot sweeps clockwise and fades smoothly.
 */
package com.example.pullit.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * iOS-style activity indicator.
 *
 * Draws eight short rounded ticks around a circle and fades them in
 * rotating order.
 */
@Composable
fun IOSActivityIndicator(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    indicatorSize: Dp = 28.dp
) {
    val transition = rememberInfiniteTransition(label = "ios_activity")
    // The phase rises linearly and restarts, so it makes one full lap every 800 ms, or 100 ms per
    // tick. Its fractional values let the alpha change between ticks.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 8f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ios_activity_phase"
    )

    Canvas(modifier = modifier.size(indicatorSize)) {
        val center = Offset(size.width / 2f, size.height / 2f)
        // Using the shorter side keeps all ticks inside a non-square canvas.
        val outer = minOf(size.width, size.height) / 2f
        val tickLength = outer * 0.55f
        val tickWidth = outer * 0.22f
        // Each tick spans from 0.40 to 0.95 of the outer radius, which leaves a hollow centre.
        val radius = outer * 0.40f
        val spokes = 8

        for (index in 0 until spokes) {
            // Adding spokes before the modulo keeps the distance non-negative. For example, with
            // phase 2.5 and index 3, the distance is (2.5-3+8)%8 = 7.5.
            val distanceFromLeader = (phase - index + spokes) % spokes
            // Alpha falls from 1 down to just above 0.3. With phase 2.5, index 2 (distance 0.5)
            // gets about 0.96 and index 3 (distance 7.5) gets about 0.34.
            val alpha = 1f - (distanceFromLeader / spokes) * 0.70f
            // Subtracting 90 degrees puts index 0 at the top. Because screen y grows downward,
            // rising angles run clockwise.
            val angle = (index * (2.0 * PI / spokes) - PI / 2.0)
            val dirX = cos(angle).toFloat()
            val dirY = sin(angle).toFloat()
            // The distance to the tick's midpoint is the inner radius plus half the tick length.
            val centerToTick = radius + tickLength / 2f
            val cx = center.x + dirX * centerToTick
            val cy = center.y + dirY * centerToTick

            // The rectangle is drawn upright, so rotating it by angle+90 degrees about its centre
            // aligns it with the radius. Index 0 at -90 degrees needs no turn.
            rotate(
                degrees = Math.toDegrees(angle + PI / 2.0).toFloat(),
                pivot = Offset(cx, cy)
            ) {
                // A corner radius of half the width gives fully rounded ends.
                drawRoundRect(
                    color = color.copy(alpha = alpha),
                    topLeft = Offset(cx - tickWidth / 2f, cy - tickLength / 2f),
                    size = Size(tickWidth, tickLength),
                    cornerRadius = CornerRadius(tickWidth / 2f, tickWidth / 2f)
                )
            }
        }
    }
}
