/*
 * Three shadow modifiers that use warmShadow for both the spot and the ambient colour and differ
 * only in elevation.
 */
package com.example.pullit.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Elevations are 6, 12 and 20 dp. The default 16 dp corners match IOSRadius.lg.
 */
fun Modifier.iosShadowSoft(shape: Shape = RoundedCornerShape(IOSRadius.lg)): Modifier =
    this.shadow(6.dp, shape, spotColor = warmShadow, ambientColor = warmShadow)
/**
 * Modifier.shadow clips to the shape by default when the elevation is above 0, so content drawn
 * after this modifier is cut to that shape. Pass the shape the element itself uses.
 */
fun Modifier.iosShadowMedium(shape: Shape = RoundedCornerShape(IOSRadius.lg)): Modifier =
    this.shadow(12.dp, shape, spotColor = warmShadow, ambientColor = warmShadow)
fun Modifier.iosShadowElevated(shape: Shape = RoundedCornerShape(IOSRadius.lg)): Modifier =
    this.shadow(20.dp, shape, spotColor = warmShadow, ambientColor = warmShadow)
