package com.example.pullit.ui.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/**
 * iOS-style motion tokens.
 *
 * - [defaultSpring]: column collapse/expand, general micro-interactions (Section headers, style presets).
 * - [snappySpring]: high-stiffness quick reactions (chevron rotation, color transitions, chip toggles).
 * - [sheetSpring]: bottom-sheet / modal entry — softer, slower spring.
 */
object IOSMotion {
    /**
     * Damping below 1 allows a slight overshoot; higher stiffness settles faster.
     */
    val defaultSpring: SpringSpec<Float> = spring(dampingRatio = 0.85f, stiffness = 400f)
    val snappySpring: SpringSpec<Float> = spring(dampingRatio = 0.9f, stiffness = 1500f)
    val sheetSpring: SpringSpec<Float> = spring(stiffness = 200f, dampingRatio = 0.82f)

    /** 泛型版，供 [androidx.compose.animation.core.animateValueAsState] 之类使用。 */
    fun <T> default(): SpringSpec<T> = spring(dampingRatio = 0.85f, stiffness = 400f)

    /**
     * Generic versions repeat the Float tokens' numbers; change both together or animations of
     * different types will drift apart.
     */
    fun <T> snappy(): SpringSpec<T> = spring(dampingRatio = 0.9f, stiffness = 1500f)

    fun <T> sheet(): SpringSpec<T> = spring(stiffness = 200f, dampingRatio = 0.82f)
}
