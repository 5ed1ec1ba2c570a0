/*
 * Draws a selectable text pill. When selected it is filled with the primary color and shows white
 * semibold text; otherwise it is transparent with a plain border. onClick runs on every tap.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.border
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary

/** A pill that can be selected, as in the filter panel's rows. */
@Composable
fun FilterChipView(label: String, selected: Boolean, onClick: () -> Unit) {
    // Fifty percent corners round each end into a half circle, whatever the chip's height.
    val shape = RoundedCornerShape(50)
    // Clip comes before background so the fill follows the rounded shape, and padding comes last
    // so it lies inside the tappable area. The selected semantics and the Tab role let
    // accessibility services announce the chip's state.
    Text(
        text = label,
        color = if (selected) Color.White else textPrimary,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) primary else Color.Transparent)
            .border(1.dp, if (selected) primary else border, shape)
            .semantics { this.selected = selected }
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    )
}
