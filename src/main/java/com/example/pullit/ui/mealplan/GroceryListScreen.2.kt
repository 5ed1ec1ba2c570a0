package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.theme.primary
import com.example.pullit.viewmodel.MealPlanViewModel

@Composable
private fun groceryListContent(
    strings: AppStrings, model: MealPlanViewModel,
    loadingState: State<Boolean>, itemsState: State<List<GroceryItem>>,
    toBuy: List<GroceryItem>, grouped: Boolean,
    categories: List<Pair<String, List<GroceryItem>>>,
    allItems: List<GroceryItem>, query: String,
    bought: List<GroceryItem>,
    searchState: MutableState<String>,
    expandedState: MutableState<Set<String>>,
    selectionState: MutableState<MultiBoughtSelection?>,
    clearDialogState: MutableState<Boolean>,
    padding: PaddingValues,
) {
    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The search row is the first list item, so it scrolls away with the list.
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Read once so the field and the button's enabled check use the same text.
                val currentText = searchText(searchState)
                OutlinedTextField(
                    value = currentText,
                    onValueChange = { setSearchText(searchState, it) },
                    modifier = Modifier.weight(1f),
                    placeholder = { searchLabel(strings) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                    ),
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = { onAddButtonClick(model, searchState) },
                    enabled = !currentText.isBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                ) { addButtonContent(strings, this) }
            }
        }
        if (isLoading(loadingState)) item { loadingItem(strings, this) }
        // The empty message waits until loading ends, so it never shows next to the loading row.
        if (groceryItems(itemsState).isEmpty() && !isLoading(loadingState)) item { emptyItem(strings, this) }
        if (toBuy.isNotEmpty()) {
            if (grouped) {
                for ((category, items) in categories) {
                    // Reading the set here, while the list is built, makes a header toggle rebuild
                    // the rows below it.
                    val expanded = expandedCategories(expandedState).contains(category)
                    // Header keys carry prefixes to stay apart from item ids. Lazy lists reject
                    // duplicate keys, so an id must not appear in more than one category or in
                    // both the to-buy and bought lists.
                    item(key = "cat_$category") {
                        categoryHeader(category, items, expanded, expandedState, this)
                    }
                    // Items are emitted only when the category is absent from the expanded set, so
                    // a category in that set shows just its header.
                    if (!expanded) {
                        items.forEach { groceryItem ->
                            item(key = groceryItem.id) { categoryItem(groceryItem, category, allItems, model, query, selectionState, this) }
                        }
                    }
                }
            } else {
                item(key = "header_tobuy") { toBuyHeader(strings, toBuy, this) }
                toBuy.forEach { groceryItem -> item(key = groceryItem.id) { toBuyItem(groceryItem, model, selectionState, this) } }
            }
        }
        if (bought.isNotEmpty()) {
            item(key = "header_bought") { boughtHeader(strings, bought, this) }
            bought.forEach { groceryItem -> item(key = groceryItem.id) { boughtItem(groceryItem, model, selectionState, this) } }
        }
        // The footer depends on the full item list, not on bought, so it still shows when nothing
        // is bought.
        if (groceryItems(itemsState).isNotEmpty()) {
            item { boughtFooter(bought, clearDialogState, strings, this) }
        }
    }
}
