package com.example.pullit.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.nunitoFamily

/**
 * iOS-style large top app bar built on a collapsing [androidx.compose.material3.LargeTopAppBar]
 * with a large title and `onSurface` for labels and tints.
 *
 * Pair with [rememberIOSTopBarScrollBehavior] to let the bar collapse on scroll.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberIOSTopBarScrollBehavior(): TopAppBarScrollBehavior {
    // Remembered (and saveable) so the collapse offset survives recomposition.
    val appBarState = rememberTopAppBarState()
    // Collapses as content scrolls up and expands again only once the content is back at the top.
    // It only takes effect when the scrolling parent uses this behavior's nestedScrollConnection.
    return TopAppBarDefaults.exitUntilCollapsedScrollBehavior(appBarState)
}

/**
 * Large iOS-style top app bar with optional navigation and trailing actions.
 *
 * @param title Large title (Nunito extra bold).
 * @param modifier Optional modifier for the app bar container.
 * @param behavior Pass from [rememberIOSTopBarScrollBehavior] to allow collapse on scroll.
 * @param navigationIcon Leading control (e.g. back chevron).
 * @param actions Trailing icon buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IOSLargeTopBar(
    title: String,
    modifier: Modifier = Modifier,
    behavior: TopAppBarScrollBehavior? = null,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    val titleStyle = TextStyle(
        fontFamily = nunitoFamily,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 34.sp,
        lineHeight = 41.sp,
    )
    val navLabelStyle = TextStyle(
        fontFamily = interFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 17.sp,
        lineHeight = 22.sp,
    )
    // Both container colors are the same background, so the bar keeps one color when content
    // scrolls under it instead of shifting to a scrolled tint.
    val barColors = TopAppBarDefaults.largeTopAppBarColors(
        containerColor = MaterialTheme.colorScheme.background,
        scrolledContainerColor = MaterialTheme.colorScheme.background,
        navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        actionIconContentColor = MaterialTheme.colorScheme.onSurface,
    )
    // UI tests find the bar by the fixed tag "iosLargeTopBar". With a null behavior the bar stays
    // fully expanded.
    LargeTopAppBar(
        modifier = modifier.semantics { testTag = "iosLargeTopBar" },
        title = {
            Text(
                text = title,
                style = titleStyle,
                modifier = Modifier.padding(start = 4.dp),
            )
        },
        navigationIcon = navigationIcon,
        actions = actions,
        colors = barColors,
        scrollBehavior = behavior,
    )
}
