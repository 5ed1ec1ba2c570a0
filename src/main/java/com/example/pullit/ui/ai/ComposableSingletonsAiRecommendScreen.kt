/*
 * Defines reusable composable lambdas: a 22 dp remove-circle icon tinted with the theme error
 * color, and an empty content block.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.error

val removeCircleIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.RemoveCircle,
        contentDescription = "Remove",
        modifier = Modifier.size(22.dp),
        tint = error
    )
}

/**
 * Draws nothing, so it can fill a required composable slot.
 */
val emptyAiRecommendContent: @Composable () -> Unit = {}
