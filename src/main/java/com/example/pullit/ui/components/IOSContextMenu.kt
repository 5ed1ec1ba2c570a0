/*
 * Wraps any content so that a long press opens a floating action menu over a dimmed backdrop. One
 * remembered open flag drives both the anchor's slight enlargement and whether the popup exists at
 * all. Each way of closing the menu clears that flag and then calls onDismiss: a backdrop tap, a
 * back press or other dismiss request, or a chosen action. A chosen action runs its own onClick
 * before the menu closes. Test tags mark the anchor, the menu surface and each action row.
 */
package com.example.pullit.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.example.pullit.ui.theme.IOSMotion

/**
 * Open state is held only inside this composable, so callers cannot open the menu themselves and
 * learn of closing only through onDismiss. Rows follow the order of actions, and an empty list
 * gives an empty surface.
 */
@Composable
fun IOSContextMenu(
    actions: List<IOSContextAction>,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // Remembered across recompositions, but it starts closed again if this composable leaves and
    // re-enters the composition.
    var open by remember { mutableStateOf(false) }
    // Moves between 1 and 1.05 using IOSMotion.snappy(), so an open anchor draws 5 percent larger.
    // For example, a 200dp wide card draws about 210dp wide, and its layout size does not change.
    val scale by animateFloatAsState(
        targetValue = if (open) 1.05f else 1f,
        animationSpec = IOSMotion.snappy(),
        label = "iosContextMenuScale"
    )

    Box(
        modifier = Modifier
            .scale(scale)
            .pointerInput(Unit) {
                // Only the long press is handled here. The detector is keyed on Unit, so it is not
                // restarted on recomposition, and it writes to the delegated state that the rest
                // of the function reads.
                detectTapGestures(onLongPress = { open = true })
            }
            .testTag("iosContextMenuAnchor"),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }

    // The popup is composed only while open is true, so clearing the flag from any close path
    // removes it.
    if (open) {
        // Because the popup is focusable with dismissOnBackPress, this fires for the back key and
        // for dismissal requests from outside the window. It repeats the same two steps as the
        // other close paths.
        Popup(
            onDismissRequest = {
                open = false
                onDismiss()
            },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true)
        ) {
            // Fills the popup window with a 25 percent black scrim that closes the menu when
            // tapped. Its indication is null, so a tap shows no ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.25f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            open = false
                            onDismiss()
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                AnimatedVisibility(
                    visible = true,
                    enter = fadeIn() + scaleIn(initialScale = 0.9f),
                    exit = fadeOut() + scaleOut(targetScale = 0.9f)
                ) {
                    // At least 240dp wide and otherwise as wide as its widest row. It sits in the
                    // middle of the screen because of the parent box's centre alignment.
                    Surface(
                        modifier = Modifier
                            .widthIn(min = 240.dp)
                            .testTag("iosContextMenu"),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 8.dp,
                        shadowElevation = 24.dp
                    ) {
                        Column {
                            // The index is used only to decide where dividers go.
                            actions.forEachIndexed { index, action ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable(onClick = {
                                            action.onClick()
                                            open = false
                                            onDismiss()
                                        })
                                        .padding(horizontal = 16.dp, vertical = 14.dp)
                                        .testTag("iosContextAction_${action.title}"),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // Destructive actions use the theme's error colour for the
                                    // title, and for the icon as well.
                                    Text(
                                        text = action.title,
                                        color = if (action.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    // The spacer is added only when there is an icon. SpaceBetween
                                    // pushes the icon to the trailing edge, and the spacer keeps
                                    // at least 12dp between it and a long title.
                                    action.icon?.let {
                                        Spacer(Modifier.width(12.dp))
                                        Icon(it, contentDescription = null, tint = if (action.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
                                    }
                                }
                                // A divider is placed between rows but not after the last one, so
                                // n actions give n−1 dividers. For example, three actions give two
                                // dividers.
                                if (index != actions.lastIndex) {
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
