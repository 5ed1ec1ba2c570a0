/*
 * Builds AppTypography by copying each style of the default Material 3 Typography and changing
 * only its font family, so sizes, weights and line heights stay at their defaults. Within the
 * title group, only titleLarge gets Nunito; titleMedium and titleSmall use Inter.
 */
package com.example.pullit.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.example.pullit.R

/**
 * Body and label text. A single regular face: heavier weights are synthesized from it.
 */
val interFamily = FontFamily(Font(R.font.inter, FontWeight.Normal))

/**
 * Large titles (IOSLargeTopBar, display and headline styles). A single regular face: heavier
 * weights are synthesized from it.
 */
val nunitoFamily = FontFamily(Font(R.font.nunito, FontWeight.Normal))

/**
 * A default Typography instance, used only as the source of the base styles.
 */
private val defaults = Typography()

/**
 * copy keeps every other attribute of the style, so only the family changes.
 */
private fun TextStyle.withFamily(family: FontFamily) = copy(fontFamily = family)

/**
 * Material 3's type scale with Nunito for display, headline and title styles and Inter for body
 * and label styles.
 */
val AppTypography = Typography(
    displayLarge = defaults.displayLarge.withFamily(nunitoFamily),
    displayMedium = defaults.displayMedium.withFamily(nunitoFamily),
    displaySmall = defaults.displaySmall.withFamily(nunitoFamily),
    headlineLarge = defaults.headlineLarge.withFamily(nunitoFamily),
    headlineMedium = defaults.headlineMedium.withFamily(nunitoFamily),
    headlineSmall = defaults.headlineSmall.withFamily(nunitoFamily),
    titleLarge = defaults.titleLarge.withFamily(nunitoFamily),
    titleMedium = defaults.titleMedium.withFamily(interFamily),
    titleSmall = defaults.titleSmall.withFamily(interFamily),
    bodyLarge = defaults.bodyLarge.withFamily(interFamily),
    bodyMedium = defaults.bodyMedium.withFamily(interFamily),
    bodySmall = defaults.bodySmall.withFamily(interFamily),
    labelLarge = defaults.labelLarge.withFamily(interFamily),
    labelMedium = defaults.labelMedium.withFamily(interFamily),
    labelSmall = defaults.labelSmall.withFamily(interFamily),
)
