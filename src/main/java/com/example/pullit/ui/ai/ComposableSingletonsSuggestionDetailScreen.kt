/*
 * Defines reusable composable lambdas: a back-arrow icon, an empty content block and a spacer for
 * lazy lists.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The auto-mirrored arrow flips in right-to-left layouts.
 */
val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

val emptySuggestionDetailContent: @Composable () -> Unit = {}

/**
 * The LazyItemScope receiver restricts use to lazy-list item blocks, where it adds 24 dp of
 * trailing space.
 */
val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
}
