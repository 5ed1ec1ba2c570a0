/*
 * Dims content while it is pressed. It is a draw modifier node driven by an InteractionSource. On
 * attach, a coroutine collects press interactions and counts the presses still held. It fires a
 * haptic tick on the first press and animates a shared alpha toward 0.7 while any press is held,
 * or back to 1 otherwise. The draw pass reads that alpha and, below full opacity, renders the
 * content through a translucent layer.
 */
package com.example.pullit.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlinx.coroutines.launch

internal class IOSPressIndicationNode(
    private val interactionSource: InteractionSource,
) : Modifier.Node(), DrawModifierNode, CompositionLocalConsumerModifierNode {

    private val alpha = Animatable(1f)

    override fun onAttach() {
        coroutineScope.launch {
            // Counting overlapping presses keeps the content dimmed until the last one ends; for
            // example, Press, Press, Release leaves 1.
            var pressCount = 0
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> {
                        // The haptic tick fires only on the change from no presses to pressed, not
                        // on each extra press.
                        if (pressCount == 0) {
                            currentValueOf(LocalHapticFeedback).performHapticFeedback(
                                HapticFeedbackType.TextHandleMove
                            )
                        }
                        pressCount++
                    }
                    is PressInteraction.Release -> pressCount = (pressCount - 1).coerceAtLeast(0)
                    is PressInteraction.Cancel -> pressCount = (pressCount - 1).coerceAtLeast(0)
                }
                val target = if (pressCount > 0) 0.7f else 1f
                // Launching each animation keeps collection from suspending, and a newer animateTo
                // cancels the running one, so alpha heads to the latest target.
                launch {
                    alpha.animateTo(
                        targetValue = target,
                        animationSpec = tween(if (pressCount > 0) 150 else 250),
                    )
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        val alphaValue = alpha.value
        // Near-full alpha skips the offscreen layer entirely.
        if (alphaValue >= 0.999f) {
            drawContent()
            return
        }
        // Draw the content into a translucent layer while pressed
        val paint = Paint().apply { this.alpha = alphaValue }
        // The paint's alpha applies to everything drawn until restore.
        drawContext.canvas.saveLayer(Rect(0f, 0f, size.width, size.height), paint)
        drawContent()
        drawContext.canvas.restore()
    }
}
