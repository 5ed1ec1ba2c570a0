/*
 * Draws a pill-shaped chip with a leading icon, the label and a close mark, all in the primary
 * color. The whole chip is the click target for onClear.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.primary

/** An active filter shown above the grid; tapping it clears that filter. */
@Composable
fun ActiveFilterTag(icon: ImageVector, label: String, onClear: () -> Unit) {
    // clip comes before background and clickable, so both the tint and the press ripple follow the
    // pill. RoundedCornerShape(50) is a percentage, which gives fully round ends.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(primary.copy(alpha = 0.15f))
            .clickable(onClick = onClear)
            .padding(start = 10.dp, end = 8.dp, top = 5.dp, bottom = 5.dp),
    ) {
        Icon(icon, contentDescription = null, tint = primary, modifier = Modifier.size(14.dp))
        Text(
            text = label,
            color = primary,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
        // Only the close mark has a content description, so accessibility services announce
        // "Clear" followed by the label.
        Icon(Icons.Filled.Close, contentDescription = "Clear $label", tint = primary, modifier = Modifier.size(14.dp))
    }
}
