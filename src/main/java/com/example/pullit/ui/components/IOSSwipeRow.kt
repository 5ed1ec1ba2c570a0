package com.example.pullit.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.IOSMotion
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Composable
fun IOSSwipeRow(
    trailingActions: List<IOSSwipeAction>,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    val density = LocalDensity.current
    val actionWidth = 76.dp
    // Total reveal width is 76dp per action. For example, two actions at density 2.0 give 2 × 152
    // = 304 px. An empty list gives 0, so the row cannot move.
    val maxOffsetPx = with(density) { actionWidth.toPx() * trailingActions.size }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var targetOffset by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // While dragging, the target follows the finger. On release it switches to the snapped resting
    // value and animates there.
    val offset by animateFloatAsState(
        targetValue = if (isDragging) dragOffset else targetOffset,
        animationSpec = IOSMotion.snappy(),
        label = "iosSwipeRowOffset"
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .testTag("iosSwipeRow")
    ) {
        if (trailingActions.isNotEmpty()) {
            Row(
                modifier = Modifier.matchParentSize(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                trailingActions.forEach { action ->
                    Box(
                        modifier = Modifier
                            .width(actionWidth)
                            .fillMaxHeight()
                            .background(action.background)
                            .clickable {
                                action.onClick()
                                // Close the row after the action runs.
                                targetOffset = 0f
                            }
                            .testTag("iosSwipeAction_${action.label}"),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Icon(action.icon, contentDescription = action.label, tint = action.tint)
                            Text(
                                action.label,
                                color = action.tint,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                    }
                }
            }
        }

        // Declared after the action row so it is drawn on top and hides the actions until
        // translated.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // Translated before the gesture, so the touch area moves with the row and leaves the
                // revealed actions tappable.
                .graphicsLayer { translationX = offset }
                .pointerInput(trailingActions) {
                    detectHorizontalDragGestures(
                        onDragStart = {
                            isDragging = true
                            dragOffset = targetOffset
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            dragOffset = max(-maxOffsetPx, min(0f, dragOffset + dragAmount))
                        },
                        onDragEnd = {
                            // Snap open once dragged past half the actions' width, otherwise close.
                            targetOffset = if (abs(dragOffset) > maxOffsetPx / 2f) -maxOffsetPx else 0f
                            isDragging = false
                        },
                        onDragCancel = {
                            targetOffset = 0f
                            isDragging = false
                        }
                    )
                },
            content = content
        )
    }
}
