package com.example.pullit.ui.theme

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView

/**
 * Re-applies the status-bar icon/text appearance after every composition while
 * this composable is in the composition.
 */
@Composable
fun IOSStatusBar(
    lightStatusBars: Boolean = !isSystemInDarkTheme(),
    color: Color = Color.Transparent,
) {
    val view = LocalView.current
    // Layout previews have no Activity window, so skip the status-bar setup there.
    if (view.isInEditMode) return
    SideEffect {
        // Any context that is not an Activity has no window, so the effect does nothing.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        // From API 30 the mask limits the change to the light-status-bar bit, leaving other
        // appearance bits alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The insets controller may be missing; skip instead of asserting it's non-null.
            window.insetsController?.setSystemBarsAppearance(
                if (lightStatusBars) android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            val v = window.decorView
            // Read-modify-write toggles only the light-status-bar flag and keeps every other visibility
            // flag.
            val flags = v.systemUiVisibility
            @Suppress("DEPRECATION")
            v.systemUiVisibility = if (lightStatusBars) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
