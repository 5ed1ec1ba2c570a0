package com.example.pullit.ui.mealplan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.MealPlanViewModel

@Composable
private fun LazyItemScope.categoryItem(
    category: String,
    items: List<GroceryItem>,
    collapsed: Boolean,
    collapsedCategories: MutableState<Set<String>>
) {
    CategoryHeader(
        category = category,
        count = items.size,
        collapsed = collapsed,
        onToggle = {
            collapsedCategories.value = if (collapsed) {
                // A new set is assigned rather than changed in place, so the MutableState sees a
                // new value and recomposes.
                collapsedCategories.value - category
            } else {
                collapsedCategories.value + category
            }
        }
    )
}

/**
 * One row in a category. Picking the uncategorized label sends null to the view model, so that
 * label is never stored as a category.
 */
@Composable
private fun LazyItemScope.groceryItem(
    item: GroceryItem,
    category: String,
    categories: List<String>,
    vm: MealPlanViewModel,
    uncategorized: String,
    checkedIds: MutableState<Set<String>>
) {
    val isChecked = item.id in checkedIds.value
    // The checkbox only flips item.id in the screen-local checkedIds and never calls the view
    // model. Only onInfo reaches vm.toggleGroceryChecked.
    GroceryRow(
        item = item,
        checked = isChecked,
        category = category,
        otherCategories = categories.filter { it != category }, // every category except the current one
        onInfo = { vm.toggleGroceryChecked(item) },
        onToggle = {
            checkedIds.value = if (item.id in checkedIds.value) checkedIds.value - item.id
            else checkedIds.value + item.id
        },
        onDelete = { vm.removeGroceryItem(item) },
        onChangeCategory = { newCat ->
            vm.updateGroceryCategory(item, if (newCat == uncategorized) null else newCat)
        }
    )
}

@Composable
private fun LazyItemScope.toBuySectionHeader(strings: AppStrings, unchecked: List<GroceryItem>) {
    // The count follows the label, so three unchecked items give toBuy followed by " (3)".
    SectionHeader(
        title = "${strings.toBuy} (${unchecked.size})"
    )
}

@Composable
private fun LazyItemScope.uncategorizedItem(
    item: GroceryItem,
    vm: MealPlanViewModel,
    checkedIds: MutableState<Set<String>>
) {
    // A null category and an empty otherCategories list leave this row with no category to move
    // to.
    GroceryRow(
        item = item,
        checked = item.id in checkedIds.value,
        category = null,
        otherCategories = emptyList(),
        onInfo = { vm.toggleGroceryChecked(item) },
        onToggle = {
            checkedIds.value = if (item.id in checkedIds.value) checkedIds.value - item.id
            else checkedIds.value + item.id
        },
        onDelete = { vm.removeGroceryItem(item) },
        onChangeCategory = { } // category changes are ignored here
    )
}

@Composable
private fun LazyItemScope.boughtSectionHeader(strings: AppStrings, checked: List<GroceryItem>) {
    SectionHeader(
        title = "${strings.bought} (${checked.size})",
        accent = true
    )
}

@Composable
private fun LazyItemScope.boughtGroceryItem(
    item: GroceryItem,
    vm: MealPlanViewModel,
    checkedIds: MutableState<Set<String>>
) {
    GroceryRow(
        item = item,
        checked = item.id in checkedIds.value,
        category = null,
        otherCategories = emptyList(),
        onInfo = { vm.toggleGroceryChecked(item) },
        onToggle = {
            checkedIds.value = if (item.id in checkedIds.value) checkedIds.value - item.id
            else checkedIds.value + item.id
        },
        onDelete = { vm.removeGroceryItem(item) },
        onChangeCategory = { }
    )
}
