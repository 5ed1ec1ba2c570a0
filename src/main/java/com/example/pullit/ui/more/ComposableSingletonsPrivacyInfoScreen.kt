package com.example.pullit.ui.more

import androidx.compose.runtime.Composable

/** Empty slot content used by the privacy info screen. */
internal val PrivacyInfoEmptySlot: @Composable () -> Unit = {}
