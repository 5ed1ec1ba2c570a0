/*
 * Exposes the theme colours under lower-case names. Fixed colours are plain values that can be
 * read anywhere. The scheme-dependent ones are @Composable getters that read MaterialTheme, so
 * they work only inside composition, and they pick between the light and dark version by checking
 * the current background.
 */
package com.example.pullit.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Lower-case colour names that screens import. Colours that Color.kt has once are plain values;
// colours with a light and a dark version follow the scheme PullitTheme chose.

val primary: Color = Primary
/**
 * Always the light version. textPrimary is the one that follows the scheme.
 */
val textPrimaryLight: Color = TextPrimaryLight
val textSecondary: Color = TextSecondary
val textTertiary: Color = TextTertiary
val error: Color = Error
val success: Color = Success
val warning: Color = Warning
val info: Color = Info
val warmShadow: Color = WarmShadow

/** True when PullitTheme applied the dark scheme (its background is BackgroundDark). */
private val isDarkScheme: Boolean
    /**
     * This is an exact equality test, so any other background, including one from a scheme that
     * PullitTheme did not set, counts as light.
     */
    @Composable
    @ReadOnlyComposable
    get() = MaterialTheme.colorScheme.background == BackgroundDark

val textPrimary: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isDarkScheme) TextPrimaryDark else TextPrimaryLight

val background: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isDarkScheme) BackgroundDark else BackgroundLight

val surface: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isDarkScheme) SurfaceDark else SurfaceLight

val cardBackground: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isDarkScheme) CardBackgroundDark else CardBackgroundLight

val border: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isDarkScheme) BorderDark else BorderLight
