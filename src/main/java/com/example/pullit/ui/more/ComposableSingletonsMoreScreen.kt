package com.example.pullit.ui.more

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.pullit.ui.theme.TextSecondary

/** Empty slot content used by the More screen. */
internal val MoreScreenEmptySlot: @Composable () -> Unit = {}

/** Small secondary-coloured "Telegram" label. */
internal val TelegramLabel: @Composable () -> Unit = {
    Text(
        "Telegram",
        color = TextSecondary,
        style = MaterialTheme.typography.labelSmall,
    )
}
