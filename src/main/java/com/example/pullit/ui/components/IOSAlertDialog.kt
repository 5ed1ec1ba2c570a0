/*
 * Shows a modal alert as a fixed 270dp rounded card, with an optional centered header of title and
 * message above one full-width tappable row per action. Rows are separated by thin dividers. Each
 * row's weight and color come from the action's style and from how many actions there are. A tap
 * triggers a haptic tap, then the action's onClick. Taps never call onDismissRequest, so closing
 * the dialog is up to the callbacks or the platform's dismiss gestures.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.rememberIOSHaptic
import com.example.pullit.ui.theme.textSecondary

@Composable
fun IOSAlertDialog(
    onDismissRequest: () -> Unit,
    title: String? = null,
    message: String? = null,
    actions: List<IOSDialogAction>,
) {
    // One haptic handle is shared by every action row.
    val haptic = rememberIOSHaptic()
    // Turning off the platform default width lets the card's own 270dp width apply instead of the
    // system dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Equal min and max pin the box at exactly 270dp whatever the content measures.
        Box(
            modifier = Modifier
                .widthIn(min = 270.dp, max = 270.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .width(270.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surface),
            ) {
                // With both title and message null the header is skipped, so the first divider
                // sits right at the card's top edge.
                if (title != null || message != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (title != null) {
                            Text(
                                text = title,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = TextStyle(
                                    fontFamily = interFamily,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 22.sp,
                                ),
                            )
                        }
                        if (message != null) {
                            // The gap is added only between the two texts, so a message with no
                            // title gets no leading space.
                            if (title != null) Spacer(Modifier.height(4.dp))
                            Text(
                                text = message,
                                color = textSecondary,
                                style = TextStyle(
                                    fontFamily = interFamily,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 18.sp,
                                ),
                            )
                        }
                    }
                }

                // Cancel 항상 최하단.
                val hasCancel = actions.any { it.style == IOSDialogActionStyle.Cancel }
                // Two filter passes keep relative order within each group. For example, [Cancel A,
                // B, Cancel C, D] becomes [B, D, A, C], so several Cancel actions all sink to the
                // bottom in their original order.
                val sorted =
                    if (hasCancel) actions.filter { it.style != IOSDialogActionStyle.Cancel } +
                        actions.filter { it.style == IOSDialogActionStyle.Cancel }
                    else actions

                // A divider is drawn above every row, including the first, which separates the
                // header from the actions.
                sorted.forEach { action ->
                    androidx.compose.material3.HorizontalDivider(
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                    )
                    // A Cancel row is always semibold, and so is a lone action of any style. With
                    // two non-Cancel actions, both are normal weight.
                    val weight =
                        when (action.style) {
                            IOSDialogActionStyle.Cancel -> FontWeight.SemiBold
                            else -> if (sorted.size == 1) FontWeight.SemiBold else FontWeight.Normal
                        }
                    // Only Destructive gets the error color. Cancel and every other style use the
                    // theme primary.
                    val color =
                        when (action.style) {
                            IOSDialogActionStyle.Destructive -> error
                            else -> MaterialTheme.colorScheme.primary
                        }
                    // The 44dp minimum keeps one-line titles tall enough to tap, while longer
                    // titles let the row grow.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 44.dp)
                            .clickable(
                                onClick = remember(haptic, action) {
                                    {
                                        // The remembered lambda is rebuilt only when haptic or
                                        // action changes. The haptic tap fires before onClick, so
                                        // the feedback comes before any work the callback does.
                                        haptic.tap()
                                        action.onClick()
                                    }
                                },
                            )
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = action.title,
                            color = color,
                            style = TextStyle(
                                fontFamily = interFamily,
                                fontSize = 17.sp,
                                fontWeight = weight,
                                textAlign = TextAlign.Center,
                                lineHeight = 22.sp,
                            ),
                        )
                    }
                }
            }
        }
    }
}
