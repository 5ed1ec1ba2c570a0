/*
 * Draws a grouped list section as a column: optional header text, then a rounded card on the
 * surface colour that runs the caller's content, then optional footer text. One scope object is
 * remembered across recompositions and passed to the content lambda as its receiver. The first
 * slot of its counter is set to zero before the content runs, so the content starts from zero on
 * each pass.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary

/**
 * iOS-style grouped list section: optional uppercase header above a rounded
 * card holding the rows, with an optional footer below.
 */
@Composable
public fun IOSListSection(
    modifier: Modifier = Modifier,
    header: String? = null,
    footer: String? = null,
    content: @Composable IOSListSectionScope.() -> Unit,
) {
    // remember keeps one scope instance for this call site, so its state survives recomposition;
    // that is why the counter is reset by hand rather than relying on a fresh object.
    val scope = remember { IOSListSectionScope() }
    // Rows are counted afresh on every composition.
    scope.rowCounter[0] = 0

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null header draws nothing and adds no padding; an empty string still draws a padded,
        // empty Text.
        if (header != null) {
            Text(
                text = header.uppercase(),
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 6.dp),
                color = textSecondary,
                style = TextStyle(
                    fontFamily = interFamily,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                ),
            )
        }
        // Clipping comes before background so the surface fill is cut to the 14 dp corners;
        // swapping them would paint square corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Runs the rows with the remembered scope as receiver, after the counter reset above.
            scope.content()
        }
        // The footer keeps its original casing and has end padding, so long text wraps inside the
        // 16 dp inset.
        if (footer != null) {
            Text(
                text = footer,
                modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp),
                color = textTertiary,
                style = TextStyle(
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Normal,
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                ),
            )
        }
    }
}
