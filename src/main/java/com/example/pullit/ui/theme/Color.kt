/*
 * Fixed palette for the app as top-level Compose colors in 0xAARRGGBB form. Most entries are
 * Light/Dark pairs for backgrounds, surfaces, text and borders, plus single semantic and accent
 * values.
 */
package com.example.pullit.ui.theme

import androidx.compose.ui.graphics.Color

// PullIt 设计语言 v2 — 柔和温暖配色

// Primary
val Primary = Color(0xFFE8A87C)
val PrimaryDark = Color(0xFFC4855E)
val PrimaryLight = Color(0xFFF5D5BC)

// Backgrounds
val BackgroundLight = Color(0xFFFAF8F5)        // 暖奶白
val BackgroundDark = Color(0xFF1C1714)         // 暖深

val SurfaceLight = Color(0xFFFFFFFF)
val SurfaceDark = Color(0xFF2A231E)

val SurfaceSecondaryLight = Color(0xFFF0EBE4)
val SurfaceSecondaryDark = Color(0xFF382F28)

val CardBackgroundLight = Color(0xFFFFFFFF)
/**
 * Same value as SurfaceSecondaryDark.
 */
val CardBackgroundDark = Color(0xFF382F28)

// Text
val TextPrimaryLight = Color(0xFF3D2C1E)
val TextPrimaryDark = Color(0xFFE8DDD2)

val TextSecondary = Color(0xFF8C7B6B)
val TextTertiary = Color(0xFFB5A898)

// Borders
val BorderLight = Color(0xFFF0EBE4)
val BorderDark = Color(0xFF4A3F36)

// Semantic
val Success = Color(0xFF7CB87A)
val Warning = Color(0xFFE8C164)
val Error = Color(0xFFD9736B)
val Info = Color(0xFF7AAFCB)

// Warm overlays / accents
val WarmTintLight = Color(0xFFFFF8F2)
val WarmTintDark = Color(0xFF352D26)

/**
 * Alpha 0x1A is 26/255, about 10%, and 0x26 is 38/255, about 15%, over the Primary RGB.
 */
val PrimaryMutedLight = Color(0x1AE8A87C)
val PrimaryMutedDark = Color(0x26E8A87C)

// Cooking mode
val CookingBg = Color(0xFF1C1714)
val CookingCard = Color(0xFF2A231E)
val CookingText = Color(0xFFE8DDD2)

// Shadows (warm tinted)
val WarmShadow = Color(0xFF3D2C1E)
