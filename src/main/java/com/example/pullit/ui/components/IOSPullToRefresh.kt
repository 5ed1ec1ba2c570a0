/*
 * Wraps caller content in a Material 3 pull-to-refresh container and swaps the stock indicator for
 * a custom one that appears only while isRefreshing is true. The caller owns that flag: onRefresh
 * only reports the gesture, so the indicator shows until the caller sets isRefreshing back to
 * false.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.Primary

/**
 * iOS-style pull-to-refresh component.
 * Wraps content with native M3 [PullToRefreshBox] and styles the indicator
 * using the project's Primary accent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IOSPullToRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The content lambda keeps its BoxScope receiver, so children can align themselves within the
    // container.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        indicator = {
            if (isRefreshing) {
                // While the user is still pulling, isRefreshing is false, so nothing is drawn
                // until refresh begins.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 16.dp)
                        .size(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    IOSActivityIndicator(color = Primary)
                }
            }
        },
        content = content
    )
}
