/*
 * Builds four outline icons, each once on first read through its lazy property, by passing a
 * PathBuilder lambda to symbol, which puts it into one stroked path in a 24-unit viewport.
 */
package com.example.pullit.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Thin, round-capped line glyphs after SF Symbols (chevron.right, chevron.left, plus, xmark), drawn
 * on a 24x24 grid. The stroke is black; Icon's tint recolours it.
 */
object IOSSymbols {
    val chevronRight: ImageVector by lazy {
        symbol("chevronRight") { moveTo(9f, 5f); lineTo(16f, 12f); lineTo(9f, 19f) }
    }
    val chevronLeft: ImageVector by lazy {
        // Mirror of chevronRight about x = 12: each x becomes 24 minus x, so 9 maps to 15 and 16
        // to 8.
        symbol("chevronLeft") { moveTo(15f, 5f); lineTo(8f, 12f); lineTo(15f, 19f) }
    }
    val plus: ImageVector by lazy {
        // The second moveTo starts a new subpath, so the two bars are not joined and cross at (12,
        // 12).
        symbol("plus") { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(5f, 12f); lineTo(19f, 12f) }
    }
    val xMark: ImageVector by lazy {
        symbol("xMark") { moveTo(6f, 6f); lineTo(18f, 18f); moveTo(18f, 6f); lineTo(6f, 18f) }
    }

    private fun symbol(name: String, pathData: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(
            name = "IOSSymbols.$name",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // The 2-unit stroke with round caps reaches 1 unit past each end, so a 5-to-19 line
            // covers 4 to 20 and stays inside the viewport.
            path(
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                pathBuilder = pathData,
            )
        }.build()
}
