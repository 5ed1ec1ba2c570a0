package com.example.pullit.ui.mealplan

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.localStrings
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.textSecondary

// Cancel button of the clear dialog: leaves the clear mode unset.
@Composable
private fun CancelButton(clearMode: MutableState<ClearMode?>, strings: AppStrings) {
    // The lambda is remembered without keys, so it keeps the clearMode state passed on first
    // composition even if a different one is passed later.
    TextButton(onClick = remember { { clearMode.value = null } }) {
        Text(strings.cancel)
    }
}

@Composable
private fun SectionHeader(section: String, isChecked: Boolean = false) {
    Text(
        text = section,
        style = MaterialTheme.typography.titleMedium,
        color = if (isChecked) textSecondary else MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

@Composable
private fun CategoryHeader(
    section: String,
    count: Int,
    collapsed: Boolean,
    onToggle: () -> Unit
) {
    // Animates the chevron between 0 and -90 degrees on each collapse toggle rather than snapping.
    val rotation = animateFloatAsState(
        targetValue = if (collapsed) -90f else 0f,
        label = "categoryHeaderChevron"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "$section ($count)",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        Icon(
            Icons.Outlined.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(20.dp).rotate(rotation.value),
            tint = textSecondary
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GroceryRow(
    item: GroceryItem,
    isChecked: Boolean,
    checkMarkColor: String,
    recipeColors: List<String>,
    onToggle: () -> Unit,
    onRemove: () -> Unit,
    onDelete: () -> Unit,
    onRecipeClick: (String) -> Unit
) {
    val strings = localStrings.current
    val checked = item.checked
    // Re-parses only when the JSON string changes, not on every recomposition.
    val fromRecipes = remember(item.fromRecipesJson) { parseFromRecipes(item.fromRecipesJson) }
    // False for checked items and whenever no recipe colors are supplied, so those rows toggle on
    // the first tap.
    val showRecipes = !checked && recipeColors.isNotEmpty()
    // Per-row dialog flag, false on first composition; it survives recomposition but resets if the
    // row leaves composition.
    var showImproper = remember { mutableStateOf(false) }
    // The swipe exposes a single action, which calls onDelete.
    IOSSwipeRow(
        actions = listOf(
            IOSSwipeAction(IOSIcons.trash, "Delete", Color.White, error, onDelete),
        )
    ) {
        Box(Modifier.fillMaxWidth()) {
            HorizontalDivider(
                modifier = Modifier.align(Alignment.BottomStart),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // An unchecked item with recipe colors does not toggle on the first tap; it opens
                // the confirmation dialog instead.
                IconButton(
                    onClick = {
                        if (!checked && showRecipes) {
                            if (!getRowFlag(showImproper)) {
                                setRowFlag(showImproper, true)
                            } else {
                                // A tap while the flag is already set clears it and toggles
                                // directly.
                                setRowFlag(showImproper, false)
                                onToggle()
                            }
                        } else {
                            onToggle()
                        }
                    },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        imageVector = if (checked) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                        contentDescription = if (checked) strings.unchecked else strings.checked,
                        tint = if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                        modifier = Modifier.size(22.dp)
                    )
                }

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.ingredientName,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            textDecoration = if (checked) TextDecoration.LineThrough else null
                        ),
                        color = if (checked) textSecondary else MaterialTheme.colorScheme.onSurface
                    )
                    // The line is shown only when at least one of quantity or unit is non-blank.
                    if (!item.quantity.isNullOrBlank() || !item.unit.isNullOrBlank()) {
                        Text(
                            text = buildString {
                                if (!item.quantity.isNullOrBlank()) append(item.quantity)
                                if (!item.unit.isNullOrBlank()) {
                                    if (isNotEmpty()) append(" ")
                                    append(item.unit)
                                }
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = textSecondary
                        )
                    }
                    if (fromRecipes.isNotEmpty()) {
                        // isChecked is the row's section, separate from item.checked; that section
                        // shows one plain label instead of per-recipe names.
                        if (isChecked) {
                            Text(
                                strings.fromRecipes,
                                style = MaterialTheme.typography.labelSmall,
                                color = textSecondary
                            )
                        } else {
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalArrangement = Arrangement.Center
                            ) {
                                // Each recipe name is tappable and reports its own name to
                                // onRecipeClick.
                                fromRecipes.forEachIndexed { i, recipe ->
                                    Text(
                                        text = recipe,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = (recipeColors.getOrNull(i) ?: recipeColors.firstOrNull())
                                            ?.let { Color(android.graphics.Color.parseColor(it)) }
                                            ?: textSecondary,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        modifier = Modifier.clickable { onRecipeClick(recipe) }
                                    )
                                    // Commas go between names only, never after the last one.
                                    if (i < fromRecipes.lastIndex) {
                                        Text(
                                            ", ",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = textSecondary
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // With no recipes, this button removes the item at once; with recipes, it routes
                // through the dialog.
                if (isChecked) {
                    TextButton(
                        onClick = {
                            if (fromRecipes.isNotEmpty()) {
                                if (!getRowFlag(showImproper)) {
                                    setRowFlag(showImproper, true)
                                } else {
                                    setRowFlag(showImproper, false)
                                }
                            } else {
                                onRemove()
                            }
                        }
                    ) {
                        Text(strings.markAsBought)
                    }
                }
            }

            // Confirming removes the item in the checked section and toggles it elsewhere.
            // Dismissing or cancelling only clears the flag, leaving the item unchanged.
            if (showImproper.value) {
                AlertDialog(
                    onDismissRequest = { setRowFlag(showImproper, false) },
                    confirmButton = {
                        TextButton(onClick = {
                            setRowFlag(showImproper, false)
                            if (isChecked) onRemove() else onToggle()
                        }) { Text(strings.checkOff) }
                    },
                    dismissButton = {
                        TextButton(onClick = { setRowFlag(showImproper, false) }) { Text(strings.cancel) }
                    },
                    title = {
                        Text("${item.ingredientName} is used in recipes")
                    },
                    text = {
                        Text(
                            if (isChecked) strings.markAsBoughtDesc
                            else "By checking this item off of this list, the recipe it is used in will still be uncooked. Are you sure you want to do this?"
                        )
                    }
                )
            }
        }
    }
}

/**
 * Reads the row's dialog flag from the state passed in.
 */
private fun getRowFlag(showRecipes: MutableState<Boolean>): Boolean {
    return showRecipes.value
}

/**
 * Writes the given value into that flag; the write triggers recomposition of anything reading it.
 */
private fun setRowFlag(showRecipes: MutableState<Boolean>, showImproper: Boolean) {
    showRecipes.value = showImproper
}
