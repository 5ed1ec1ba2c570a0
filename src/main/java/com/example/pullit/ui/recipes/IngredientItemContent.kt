/*
 * Draws the editable row for one ingredient in an ingredient editor's lazy list. The row holds
 * name and amount fields, a remove button, an optional section field and a divider. The caller
 * supplies the row's index. The class reads the ingredient from items and writes every change back
 * through the ingredients state. expandedSections decides, per row position, whether the section
 * field is open even when the ingredient has no section yet.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.data.model.Ingredient
import com.example.pullit.ui.AppStrings

/**
 * Draws one ingredient row of a lazy list. Every edit writes a new list into ingredients rather
 * than changing the current one, so observers of that state see a new value.
 */
internal class IngredientItemContent(
    private val items: List<Ingredient>,
    private val ingredients: MutableState<List<Ingredient>>,
    private val strings: AppStrings,
    private val expandedSections: MutableState<Set<Int>>
) {
    /**
     * index must be a valid position in items, because items[index] throws
     * IndexOutOfBoundsException otherwise. Each call draws exactly one row.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The row reads from items, the list it was built from. Edits copy this item and store the
        // copy at the same index in ingredients.
        val item = items[index]
        // The column stacks the field row, the section control and the divider, all inside 16dp
        // side padding.
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
            // The weights split the width left after the 36dp button and two 8dp gaps in the ratio
            // 1 to 0.55. For example, with 310dp left over, the name field gets 200dp and the
            // amount field 110dp.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Copying the list before the write leaves the previous list value untouched.
                OutlinedTextField(
                    value = item.name,
                    onValueChange = {
                        ingredients.value = ingredients.value.toMutableList().also { list ->
                            list[index] = item.copy(name = it)
                        }
                    },
                    label = { Text(strings.createRecipeIngredientName) },
                    singleLine = true,
                    colors = editFieldColors(),
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.weight(1f)
                )
                // The amount is free text and nothing here parses or checks it, so "2 cups" and "a
                // pinch" are stored alike.
                OutlinedTextField(
                    value = item.amount,
                    onValueChange = {
                        ingredients.value = ingredients.value.toMutableList().also { list ->
                            list[index] = item.copy(amount = it)
                        }
                    },
                    label = { Text(strings.createRecipeIngredientQuantity) },
                    singleLine = true,
                    colors = editFieldColors(),
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.weight(0.55f)
                )
                // Removing an entry shifts every later ingredient down by one index.
                IconButton(
                    onClick = {
                        ingredients.value = ingredients.value.toMutableList().also { it.removeAt(index) }
                    },
                    modifier = Modifier.size(36.dp)
                ) {
                    // The close icon is the row's only remove control, and the entry disappears at
                    // once with no confirmation.
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
            // The section field is shown once expanded or when the ingredient already has a section.
            val showSection = index in expandedSections.value || !item.section.isNullOrBlank()
            // An ingredient with section "Sauce" shows the field even when its index is not in
            // expandedSections. One with a null section and no entry in the set shows the
            // add-section button instead.
            if (showSection) {
                // A blank section is stored as null. Clearing the text therefore hides the field
                // again on the next pass, unless this index is in expandedSections.
                OutlinedTextField(
                    value = item.section ?: "",
                    onValueChange = {
                        ingredients.value = ingredients.value.toMutableList().also { list ->
                            list[index] = item.copy(section = it.ifBlank { null })
                        }
                    },
                    label = { Text(strings.createRecipeIngredientSection) },
                    singleLine = true,
                    colors = editFieldColors(),
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                )
            } else {
                // expandedSections holds row positions, not ingredients, so the field opens for
                // whatever ingredient is at this index.
                TextButton(
                    onClick = { expandedSections.value = expandedSections.value + index },
                    contentPadding = PaddingValues(0.dp),
                    modifier = Modifier.height(28.dp)
                ) {
                    // Adding an index that is already in the set changes nothing, since a Set
                    // keeps one copy. Nothing in this class removes an index, so the field stays
                    // open for that position.
                    Text(strings.createRecipeAddSectionHeader, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Only the last row gets no divider. With three ingredients, indices 0 and 1 draw one
            // and index 2 does not.
            if (index < ingredients.value.size - 1) {
                // The check reads ingredients.value rather than items, so it follows the current
                // list size after an edit.
                HorizontalDivider(modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
            }
        }
    }
}
