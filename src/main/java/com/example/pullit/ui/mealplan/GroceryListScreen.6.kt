package com.example.pullit.ui.mealplan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlin.math.abs

import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary

@Composable
private fun BoxScope.groceryRowContent(
    swipeKey: Boolean,
    onSwipe: () -> Unit,
    expanded: Boolean,
    options: List<String>,
    menuExpanded: MutableState<Boolean>,
    checked: Boolean,
    onToggleExpanded: () -> Unit,
    item: GroceryItem,
    menuItems: List<String>,
    strings: AppStrings,
    onMenuItemSelected: (String) -> Unit,
) {
    // animateContentSize smooths the height change when the options panel below appears or
    // disappears.
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .animateContentSize()
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .pointerInput(swipeKey) { groceryRowSwipeHandler(swipeKey, menuExpanded, onSwipe) }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(26.dp)
                    .clip(CircleShape)
                    .then(
                        if (checked) Modifier.background(success)
                        else Modifier.border(2.dp, textTertiary, CircleShape)
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (checked) Icon(Icons.Filled.Check, "Checked", Modifier.size(16.dp), Color.White)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // The same strike-through is applied to the name and the amount so both read as
                // done together.
                val td = if (checked) TextDecoration.LineThrough else TextDecoration.None
                val nameColor = if (checked) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f) else MaterialTheme.colorScheme.onSurface
                Text(item.name, color = nameColor, fontWeight = FontWeight.Medium, textDecoration = td)
                // A blank amount drops the second line entirely rather than leaving an empty one.
                if (item.amount.isNotBlank()) {
                    Text(
                        item.amount,
                        color = if (checked) textTertiary.copy(alpha = 0.5f) else textSecondary,
                        textDecoration = td,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The chevron shows only when there are options to reveal, so rows without options
            // never expand visibly.
            if (options.isNotEmpty()) {
                // The chevron turns 180 degrees while expanded and back to 0 when collapsed.
                val rotation = animateFloatAsState(targetValue = if (expanded) 180f else 0f, label = "rowExpandChevron")
                IconButton(onClick = onToggleExpanded, modifier = Modifier.size(32.dp)) { expandChevronIcon(rotation) }
            }
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                DropdownMenu(expanded = isMenuOpen(menuExpanded), onDismissRequest = { closeMenu(menuExpanded) }) {
                    menuContent(menuItems, strings, onMenuItemSelected, menuExpanded, this)
                }
            }
        }
        // This needs both flags because expanded may stay true for a row whose options list is
        // empty.
        AnimatedVisibility(visible = expanded && options.isNotEmpty()) { expandedOptions(strings, options, this) }
    }
}

/**
 * Fires onSwipe once, at drag end, when the net horizontal travel exceeds 80 px in either
 * direction; abs() makes left and right swipes equivalent. The threshold is in pixels, not dp, so
 * the physical distance needed varies with screen density. Example: drags of +50 then +40 total
 * 90, which triggers; +60 then -30 nets 30, which doesn't.
 */
private suspend fun PointerInputScope.groceryRowSwipeHandler(
    swipeKey: Boolean,
    menuExpanded: MutableState<Boolean>,
    onSwipe: () -> Unit
) {
    val swipeThreshold = 80f
    var dragX = 0f
    androidx.compose.foundation.gestures.detectHorizontalDragGestures(
        onDragStart = {
            dragX = 0f
        },
        onDragEnd = {
            // Trigger the swipe once the drag went past the threshold
            if (abs(dragX) > swipeThreshold) {
                onSwipe()
            }
            dragX = 0f
        },
        onHorizontalDrag = { _, dragAmount ->
            dragX += dragAmount
        }
    )
}
