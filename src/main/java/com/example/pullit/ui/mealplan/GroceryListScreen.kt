/*
 * Renders the grocery list screen. It collects the view model's grocery items and its busy and
 * error flags as state. It splits the items into to-buy and bought by their checked flag. When any
 * to-buy item has a category, it groups those items by category, and uncategorized ones go under
 * the localized placeholder name. GroceryListScreen owns all UI-only state (the draft text, the
 * collapsed category names, the ids of rows showing their recipes, and the pending clear mode) and
 * hands it to groceryListContent, which builds a single LazyColumn of headers, GroceryRow rows and
 * clear actions. Row callbacks send check, delete and move-to-category actions back to the view
 * model, while the clear buttons only set a pending mode that the confirmation dialog after the
 * Scaffold acts on and then resets to null.
 */
package com.example.pullit.ui.mealplan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.theme.TextSecondary
import com.example.pullit.ui.theme.TextTertiary
import com.example.pullit.ui.theme.border
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.surface
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.MealPlanViewModel
import kotlinx.serialization.json.Json

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroceryListScreen(
    navController: NavController,
    model: MealPlanViewModel = viewModel()
) {
    // Localized strings come from the composition local, so every label follows the current
    // language, and so does the placeholder name used as the grouping key for uncategorized items.
    val strings = LocalStrings.current
    // The State object is kept as well as its delegated value, so groceryListContent can read the
    // current full list for the empty check and the clear actions.
    val itemsState = model.groceryItems.collectAsState()
    val items by itemsState
    // Both busy flags stay as State objects and are read with .value where they are used, so the
    // top bar button and the list body each read the current value.
    val isGenerating = model.isGeneratingGroceryList.collectAsState()
    val isCategorizing = model.isCategorizingGroceries.collectAsState()
    val generateError by model.generateError.collectAsState()
    // Draft text of the add field. Plain remember keeps it across recomposition only, so it starts
    // empty again after a configuration change.
    val customItemText = remember { mutableStateOf("") }

    // The two lists split on checked, so no item appears in both of them, and both sections can
    // key their rows by item id.
    val active = items.filter { !it.checked }
    val checked = items.filter { it.checked }
    val otherPlaceholder = strings.grocerySectionOther
    // "기타" 카테고리를 맨 앞에, 나머지는 이름순으로 정렬
    val grouped = remember(active, otherPlaceholder) {
        // Lists compare by content, so this grouping is rebuilt only when the to-buy items or the
        // placeholder change. Items with a null category and items whose category equals the
        // placeholder text fall into the same group. Example: categories Vegetables, null and
        // Dairy with placeholder Other give Other, Dairy, Vegetables.
        active
            .groupBy { it.category ?: otherPlaceholder }
            .entries
            .sortedWith(compareBy({ if (it.key == otherPlaceholder) 0 else 1 }, { it.key }))
            .map { it.key to it.value }
    }
    // Grouped mode is chosen as soon as one to-buy item has a category. If none has one, the items
    // are shown flat under a single to-buy header and get no move targets.
    val hasCategorized = active.any { it.category != null }
    // Category names in display order. Each grouped row gets this list minus its own category as
    // its move targets, so the placeholder name can be a target too.
    val orderedCategories = grouped.map { it.first }
    // 카테고리별 접힘 상태는 이름 set으로 관리
    val collapsedNames = remember { mutableStateOf(emptySet<String>()) }
    // Ids of the rows whose source-recipe section is open. Plain remember keeps the set across
    // recomposition only, not across a configuration change.
    val expandedIds = remember { mutableStateOf(emptySet<String>()) }

    // 초기화 확인 모달이 의존하는 상태 — 값이 null이 아니면 모달이 열린 상태다.
    // 어떤 버튼을 눌렀는지 기억해 두어야 confirmButton이 어떤 루틴을 실행할지 알 수 있다.
    val clearConfirmMode = remember { mutableStateOf<ClearMode?>(null) }

    // Every state object is passed down unchanged, and the list and its rows write to these
    // objects directly instead of going through callbacks.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(strings.groceryListTitle, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    val onGroceryBackClick: () -> Unit = remember(navController) {
                        { navController.popBackStack() }
                    }
                    IconButton(onClick = onGroceryBackClick) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                actions = {
                    // Sorts the items still to buy into categories on the server.
                    if (active.isNotEmpty()) {
                        // The button exists only while there are to-buy items and is disabled
                        // while a categorize run is in flight, so a second run cannot be started
                        // from this button in the meantime.
                        IconButton(
                            onClick = { model.categorizeGroceries() },
                            enabled = !isCategorizing.value
                        ) {
                            Icon(Icons.Outlined.AutoAwesome, contentDescription = strings.groceryCategorizing)
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        groceryListContent(
            strings = strings,
            model = model,
            loadingState = isGenerating,
            categorizingState = isCategorizing,
            itemsState = itemsState,
            toBuy = active,
            grouped = hasCategorized,
            categories = grouped,
            categoryNames = orderedCategories,
            otherPlaceholder = otherPlaceholder,
            bought = checked,
            addItemState = customItemText,
            collapsedState = collapsedNames,
            expandedIdsState = expandedIds,
            clearDialogState = clearConfirmMode,
            errorMessage = generateError,
            padding = paddingValues
        )
    }

    // 초기화 확인 모달
    clearConfirmMode.value?.let { mode ->
        AlertDialog(
            onDismissRequest = { onDismissDialog(clearConfirmMode) },
            confirmButton = { ConfirmButton(mode, model, clearConfirmMode, strings) },
            dismissButton = { CancelButton(clearConfirmMode, strings) },
            title = { ConfirmDialogText(mode, strings) }
        )
    }
}

@Composable
private fun groceryListContent(
    strings: AppStrings, model: MealPlanViewModel,
    loadingState: State<Boolean>, categorizingState: State<Boolean>,
    itemsState: State<List<GroceryItem>>,
    toBuy: List<GroceryItem>, grouped: Boolean,
    categories: List<Pair<String, List<GroceryItem>>>,
    categoryNames: List<String>, otherPlaceholder: String,
    bought: List<GroceryItem>,
    addItemState: MutableState<String>,
    collapsedState: MutableState<Set<String>>,
    expandedIdsState: MutableState<Set<String>>,
    clearDialogState: MutableState<ClearMode?>,
    errorMessage: String?,
    padding: PaddingValues,
) {
    // One flag covers both jobs. While either runs, the progress row shows and the error and empty
    // rows are held back.
    val isLoading = loadingState.value || categorizingState.value
    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The add-item row is the first list item, so it scrolls away with the list.
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Read once, so the text field value and the button's enabled check use the same
                // draft text.
                val currentText = addItemState.value
                OutlinedTextField(
                    value = currentText,
                    onValueChange = { addItemState.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(strings.groceryAddItemHint, color = textTertiary) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedBorderColor = border,
                        focusedBorderColor = primary,
                        unfocusedTextColor = textPrimary,
                        focusedTextColor = textPrimary,
                        cursorColor = primary,
                        unfocusedContainerColor = surface,
                        focusedContainerColor = surface
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
                Spacer(Modifier.width(8.dp))
                // The `isNotBlank` check in `onAddButtonClick` matches `enabled`, so
                // whitespace-only input can never be added.
                Button(
                    onClick = { onAddButtonClick(model, addItemState) },
                    enabled = !currentText.isBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                ) {
                    Text(strings.add, color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // The progress row follows the input row and appears only while the list is generated or
        // categorized.
        if (isLoading) item { loadingItem(strings, categorizingState.value) }
        // The error row appears only when no job is running, so a new run hides the previous error
        // until it ends.
        if (errorMessage != null && !isLoading) {
            item {
                Text(
                    strings.aiIngredientError,
                    color = error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                )
            }
        }
        // Emptiness is tested on all items, not just the to-buy ones, so a list holding only
        // bought items shows no empty message.
        if (itemsState.value.isEmpty() && !isLoading) item { emptyItem(strings) }
        if (toBuy.isNotEmpty()) {
            if (grouped) {
                // Categories come in the order built in GroceryListScreen, so the placeholder
                // group comes first.
                for ((category, items) in categories) {
                    // Collapse state is looked up by name, so a category keeps it while its items
                    // change. A name whose category has vanished just stays in the set unused.
                    val collapsed = collapsedState.value.contains(category)
                    // The cat_ prefix keeps header keys apart from the item-id keys of the rows
                    // that follow.
                    item(key = "cat_$category") {
                        categoryItem(category, items, collapsed, collapsedState)
                    }
                    // Items are emitted only when the category is absent from the collapsed set, so
                    // a collapsed category shows just its header.
                    if (!collapsed) {
                        items.forEach { rowItem ->
                            item(key = rowItem.id) {
                                // The row gets the full ordered name list and the placeholder, so
                                // it can build its move targets and turn a move to the placeholder
                                // back into a null category.
                                groceryItem(rowItem, category, categoryNames, model, otherPlaceholder, expandedIdsState)
                            }
                        }
                    }
                }
            } else {
                // Flat mode: each row uses uncategorizedItem, which passes no category and no move
                // targets.
                item(key = "header_tobuy") { toBuySectionHeader(strings, toBuy) }
                toBuy.forEach { groceryItem -> item(key = groceryItem.id) { uncategorizedItem(groceryItem, model, expandedIdsState) } }
            }
        }
        if (bought.isNotEmpty()) {
            // Bought rows always come after the to-buy section and are never grouped, whatever
            // their categories are.
            item(key = "header_bought") { boughtSectionHeader(strings, bought) }
            bought.forEach { groceryItem -> item(key = groceryItem.id) { boughtGroceryItem(groceryItem, model, expandedIdsState) } }
        }
        // The clear actions come after everything else and exist whenever the list holds any item,
        // bought or not.
        if (itemsState.value.isNotEmpty()) {
            // Only the bought items are passed here, and they decide whether the clear-bought
            // button is shown.
            item { GroceryClearActions(bought, clearDialogState, strings) }
        }
    }
}

/**
 * Adds the draft as an item when it is not blank, then clears the field.
 */
private fun onAddButtonClick(model: MealPlanViewModel, addItemState: MutableState<String>) {
    // Blank or whitespace-only text leaves both the model and the field untouched. Otherwise the
    // trimmed text is added (for example "  milk " becomes "milk") and the field is reset to
    // empty.
    val text = addItemState.value
    if (text.isNotBlank()) {
        model.addCustomGroceryItem(text.trim())
        addItemState.value = ""
    }
}

@Composable
private fun LazyItemScope.loadingItem(strings: AppStrings, categorizing: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IOSActivityIndicator(color = primary, indicatorSize = 20.dp)
        // Only categorizing has a text of its own; generating shows the indicator alone.
        if (categorizing) {
            Spacer(modifier = Modifier.width(12.dp))
            Text(text = strings.groceryCategorizing, color = textSecondary)
        }
    }
}

@Composable
private fun LazyItemScope.emptyItem(strings: AppStrings) {
    // Shown only when there are no items at all and nothing is loading; the 48dp vertical padding
    // gives the cart icon and the two texts room inside the list.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Filled.ShoppingCart,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = textTertiary
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = strings.groceryEmptyTitle, color = textSecondary, style = MaterialTheme.typography.titleMedium)
            Text(
                text = strings.groceryEmptySubtitle,
                color = textTertiary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun LazyItemScope.categoryItem(
    category: String,
    items: List<GroceryItem>,
    collapsed: Boolean,
    collapsedCategories: MutableState<Set<String>>
) {
    // The header only reports taps. Collapse state lives in the shared name set owned by
    // GroceryListScreen.
    CategoryHeader(
        category = category,
        count = items.size,
        collapsed = collapsed,
        onToggle = {
            collapsedCategories.value = if (collapsed) {
                // Set minus and plus return new sets, so the state gets a new value and the list
                // recomposes. For example, collapsed {Dairy} becomes {} after a tap on Dairy, and
                // {} becomes {Dairy}.
                collapsedCategories.value - category
            } else {
                collapsedCategories.value + category
            }
        }
    )
}

/**
 * Row for an item in grouped mode. Its move targets are all shown category names except its own,
 * and picking the placeholder name stores a null category, which puts the item back in the
 * uncategorized group.
 */
@Composable
private fun LazyItemScope.groceryItem(
    item: GroceryItem,
    category: String,
    categories: List<String>,
    vm: MealPlanViewModel,
    uncategorized: String,
    expandedIds: MutableState<Set<String>>
) {
    // The check mark is stored through the view model; expandedIds only holds which rows show
    // their source recipes.
    GroceryRow(
        item = item,
        expanded = item.id in expandedIds.value,
        category = category,
        otherCategories = categories.filter { it != category }, // every category except the current one
        onToggleCheck = { onToggleChecked(vm, item) },
        onToggleExpanded = { onToggleExpandedId(item, expandedIds) },
        onDelete = { onRemoveItem(vm, item) },
        onChangeCategory = { newCat ->
            vm.updateGroceryCategory(item, if (newCat == uncategorized) null else newCat)
        }
    )
}

@Composable
private fun LazyItemScope.toBuySectionHeader(strings: AppStrings, unchecked: List<GroceryItem>) {
    // The title carries the item count, for example the to-do label followed by (3) for three
    // unchecked items.
    SectionHeader(
        title = "${strings.grocerySectionTodo} (${unchecked.size})"
    )
}

@Composable
private fun LazyItemScope.uncategorizedItem(
    item: GroceryItem,
    vm: MealPlanViewModel,
    expandedIds: MutableState<Set<String>>
) {
    // With no category and an empty move list, canMove is false for this row.
    GroceryRow(
        item = item,
        expanded = item.id in expandedIds.value,
        category = null,
        otherCategories = emptyList(),
        onToggleCheck = { onToggleChecked(vm, item) },
        onToggleExpanded = { onToggleExpandedId(item, expandedIds) },
        onDelete = { onRemoveItem(vm, item) },
        onChangeCategory = { } // category changes are ignored here
    )
}

@Composable
private fun LazyItemScope.boughtSectionHeader(strings: AppStrings, checked: List<GroceryItem>) {
    // accent switches the title to the secondary text color, which sets the bought header apart
    // from the to-buy header.
    SectionHeader(
        title = "${strings.grocerySectionDone} (${checked.size})",
        accent = true
    )
}

@Composable
private fun LazyItemScope.boughtGroceryItem(
    item: GroceryItem,
    vm: MealPlanViewModel,
    expandedIds: MutableState<Set<String>>
) {
    // Bought rows keep check, expand and delete, but with no move targets they offer no category
    // change.
    GroceryRow(
        item = item,
        expanded = item.id in expandedIds.value,
        category = null,
        otherCategories = emptyList(),
        onToggleCheck = { onToggleChecked(vm, item) },
        onToggleExpanded = { onToggleExpandedId(item, expandedIds) },
        onDelete = { onRemoveItem(vm, item) },
        onChangeCategory = { }
    )
}

// Cancel button of the clear dialog: leaves the clear mode unset.
@Composable
private fun CancelButton(clearMode: MutableState<ClearMode?>, strings: AppStrings) {
    // remember without keys keeps the first lambda. That lambda captures the MutableState that
    // GroceryListScreen remembers, which is the same object on every call.
    TextButton(onClick = remember { { clearMode.value = null } }) {
        Text(strings.cancel)
    }
}

@Composable
private fun SectionHeader(title: String, accent: Boolean = false) {
    // Used only for the two flat-mode section titles; grouped mode uses CategoryHeader instead.
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        color = if (accent) textSecondary else MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

@Composable
private fun CategoryHeader(
    category: String,
    count: Int,
    collapsed: Boolean,
    onToggle: () -> Unit
) {
    // The chevron animates between 0 degrees when open and -90 degrees when collapsed, which turns
    // the arrow sideways.
    val rotation = animateFloatAsState(
        targetValue = if (collapsed) -90f else 0f,
        label = "categoryHeaderChevron"
    )

    // The whole header row is clickable, and clip comes before clickable so the press indication
    // is bounded by the rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight pushes the chevron to the end of the row.
        Text(
            text = "$category ($count)",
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

/**
 * One grocery item. Tapping the row toggles its check mark; a long press opens the move-to-category
 * menu when there is another category; the chevron shows the recipes the item comes from; swiping
 * left reveals Delete.
 */
@Composable
private fun GroceryRow(
    item: GroceryItem,
    expanded: Boolean,
    category: String?,
    otherCategories: List<String>,
    onToggleCheck: () -> Unit,
    onToggleExpanded: () -> Unit,
    onDelete: () -> Unit,
    onChangeCategory: (String) -> Unit
) {
    val strings = LocalStrings.current
    // Parsing runs again only when the JSON text changes, not on every recomposition.
    val fromRecipes = remember(item.fromRecipesJson) { parseFromRecipes(item.fromRecipesJson) }
    // Per-row menu flag, false on first composition; it survives recomposition but resets if the
    // row leaves composition.
    val menuExpanded = remember(item.id, category) { mutableStateOf(false) }
    // Delete is the only trailing swipe action and calls onDelete directly, with no confirmation
    // step.
    IOSSwipeRow(
        trailingActions = listOf(
            IOSSwipeAction(IOSIcons.Trash, strings.delete, Color.White, error, onDelete),
        )
    ) {
        // canMove is derived only from whether there are move targets, and it is what the tap
        // handler receives.
        groceryRowContent(
            canMove = otherCategories.isNotEmpty(),
            onToggleCheck = onToggleCheck,
            expanded = expanded,
            fromRecipes = fromRecipes,
            menuExpanded = menuExpanded,
            checked = item.checked,
            onToggleExpanded = onToggleExpanded,
            item = item,
            menuItems = otherCategories,
            strings = strings,
            onMenuItemSelected = onChangeCategory,
        )
        // The divider is aligned inside the swipe row's box, so it sits at the bottom edge of each
        // row.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.BottomStart),
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}

/**
 * Lays out the check circle, the name and amount, the optional recipe chevron and the anchored
 * move menu in one row, with the animated recipes panel beneath.
 */
@Composable
private fun BoxScope.groceryRowContent(
    canMove: Boolean,
    onToggleCheck: () -> Unit,
    expanded: Boolean,
    fromRecipes: List<String>,
    menuExpanded: MutableState<Boolean>,
    checked: Boolean,
    onToggleExpanded: () -> Unit,
    item: GroceryItem,
    menuItems: List<String>,
    strings: AppStrings,
    onMenuItemSelected: (String) -> Unit,
) {
    // The tap handler below outlives recompositions, so it calls the latest callback.
    val currentOnToggleCheck by rememberUpdatedState(onToggleCheck)
    // animateContentSize smooths the height change when the recipes panel below appears or
    // disappears.
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .animateContentSize()
    ) {
        // pointerInput restarts only when canMove changes. The check callback is read through
        // currentOnToggleCheck, so a handler that is already running still calls the latest one.
        Row(
            Modifier
                .fillMaxWidth()
                .pointerInput(canMove) { detectGroceryRowTaps(canMove, menuExpanded) { currentOnToggleCheck() } }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Check circle: filled with the success color when checked, otherwise an empty ring.
            // The clip keeps the fill round.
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
                if (checked) Icon(Icons.Filled.Check, null, Modifier.size(16.dp), Color.White)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Checked rows strike through both the name and the amount and dim them.
                val td = if (checked) TextDecoration.LineThrough else TextDecoration.None
                val nameColor = if (checked) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f) else MaterialTheme.colorScheme.onSurface
                Text(item.name, color = nameColor, fontWeight = FontWeight.Medium, textDecoration = td)
                // The amount line is left out when it is blank.
                if (item.amount.isNotBlank()) {
                    Text(
                        item.amount,
                        color = if (checked) textTertiary.copy(alpha = 0.5f) else textSecondary,
                        textDecoration = td,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The chevron shows only when there are recipes to reveal, so rows without recipes
            // never expand visibly.
            if (fromRecipes.isNotEmpty()) {
                // The row chevron turns 180 degrees while the recipes panel is open.
                val rotation = animateFloatAsState(targetValue = if (expanded) 180f else 0f, label = "rowExpandChevron")
                // The chevron only flips this id in the shared expanded set and never touches the
                // check mark.
                IconButton(onClick = onToggleExpanded, modifier = Modifier.size(32.dp)) { ExpandIcon(rotation) }
            }
            // The menu sits in its own Box at the end of the row, which serves as its anchor.
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                // The open state is read and cleared through the helpers below, and picking a menu
                // item also closes the menu.
                DropdownMenu(expanded = isMenuOpen(menuExpanded), onDismissRequest = { closeMenu(menuExpanded) }) {
                    GroceryMoveMenu(strings, menuItems, onMenuItemSelected, menuExpanded)
                }
            }
        }
        // This needs both flags because expanded may stay true for a row whose recipes list is
        // empty.
        AnimatedVisibility(visible = expanded && fromRecipes.isNotEmpty()) { GroceryRecipeSection(strings, fromRecipes) }
    }
}

private fun isMenuOpen(menuExpanded: MutableState<Boolean>): Boolean = menuExpanded.value

/** detectGroceryRowTaps only opens the menu, so closing it happens here. */
private fun closeMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = false
}

/** Кнопка-сабменю «перенести в категорию» для позиции списка покупок. */
@Composable
private fun ColumnScope.GroceryMoveMenu(
    strings: AppStrings,
    categoryKeys: List<String>,
    onMove: (String) -> Unit,
    menuExpanded: MutableState<Boolean>,
) {
    // Disabled header item that only labels the menu.
    DropdownMenuItem(
        text = {
            Text(
                strings.groceryMoveToCategory,
                color = TextTertiary,
                fontWeight = FontWeight.SemiBold,
            )
        },
        onClick = {},
        enabled = false,
    )
    // Each key is shown as is and handed back to onMove unchanged. Picking one also sets
    // menuExpanded to false, which closes the menu. An empty list leaves only the disabled
    // header.
    categoryKeys.forEach { key ->
        DropdownMenuItem(
            text = {
                Text(key)
            },
            onClick = {
                onMove(key)
                menuExpanded.value = false
            },
        )
    }
}

/** Под-строка со списком блюд под позицией списка покупок. */
@Composable
private fun AnimatedVisibilityScope.GroceryRecipeSection(strings: AppStrings, recipes: List<String>) {
    // The start padding indents the panel past the check circle.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 44.dp, top = 2.dp, end = 8.dp, bottom = 8.dp),
    ) {
        Text(
            strings.grocerySourceRecipe,
            color = TextTertiary,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(4.dp))
        // One line per recipe title, in the order parseFromRecipes returns, with duplicates
        // already removed.
        recipes.forEach { title ->
            Row(
                modifier = Modifier.padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = TextTertiary,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    title,
                    color = TextSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** Expand arrow, rotated by the animated angle. */
@Composable
private fun ExpandIcon(rotationDegrees: State<Float>) {
    Icon(
        Icons.Outlined.ExpandMore,
        contentDescription = null,
        modifier = Modifier
            .size(18.dp)
            .rotate(rotationDegrees.value),
        tint = TextTertiary,
    )
}

// Decodes a JSON string array; each entry yields the text inside its last parentheses,
// or the whole trimmed entry when there are none. Blank results are dropped, duplicates removed.
internal fun parseFromRecipes(json: String?): List<String> {
    // Null, blank or an empty JSON array returns early, before any decoder is built.
    if (json.isNullOrBlank() || json == "[]") return emptyList()
    // Any decode failure, such as text that is not a string array, yields an empty list instead of
    // throwing.
    val items = runCatching {
        // A new Json instance is configured on each call.
        Json { ignoreUnknownKeys = true }
            .decodeFromString<List<String>>(json)
    }.getOrNull() ?: return emptyList()
    // Worked example: ["Soup (A)", " B ", "C ()", "Soup (A)"] gives A, B. The empty text from "C
    // ()" is dropped and the second A is removed. Each branch returns a string, so mapNotNull
    // filters nothing here.
    return items.mapNotNull { item ->
        val open = item.lastIndexOf('(')
        val close = item.lastIndexOf(')')
        // The parentheses must be in order. For "x) y (" the last ( comes after the last ), so the
        // whole trimmed entry is kept. For "a (b) (c)" only c is returned.
        if (open in 0..<close) item.substring(open + 1, close).trim()
        else item.trim()
    }.filter { it.isNotBlank() }.distinct()
}

// Handlers and content lambdas for the grocery list's check and remove actions,
// the clear-bought and clear-all buttons, and the confirmation dialog text and buttons.
internal fun onToggleChecked(model: MealPlanViewModel, item: GroceryItem) {
    // The flip is left to the view model; the row moves between sections once the collected items
    // change.
    model.toggleGroceryChecked(item)
}

/**
 * Flips this item's id in the locally held set (the rows whose source recipes are shown): removes
 * it if present, adds it otherwise. The Set plus and minus operators return a new set, so the state
 * gets a new value rather than being changed in place.
 */
internal fun onToggleExpandedId(item: GroceryItem, state: MutableState<Set<String>>) {
    // The set is read before the new one is written, so the result depends on the value at tap
    // time: {a} toggled with a gives {}, and toggled with b gives {a, b}.
    setExpandedIds(
        state,
        if (item.id in expandedIdsOf(state)) expandedIdsOf(state) - item.id else expandedIdsOf(state) + item.id,
    )
}

internal fun onRemoveItem(model: MealPlanViewModel, item: GroceryItem) {
    // Called from the swipe Delete action of every row kind, without confirmation.
    model.removeGroceryItem(item)
}

// Text changes are ignored here.
private fun onTextIgnored(it: String) {
}

@Composable
internal fun LazyItemScope.GroceryClearActions(
    list: List<GroceryItem>,
    state: MutableState<ClearMode?>,
    strings: AppStrings,
) {
    // The spacer separates the clear actions from the last row.
    Spacer(Modifier.height(16.dp))
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The clear-bought button appears only when there are bought items, while the clear-all
        // button below is always present in this block.
        if (list.isNotEmpty()) {
            // Neither button clears anything itself. Each sets the pending mode, and that opens
            // the confirmation dialog.
            OutlinedButton(
                onClick = { setClearMode(state, ClearMode.BOUGHT) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = textSecondary),
            ) {
                Icon(
                    imageVector = Icons.Outlined.DeleteSweep,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(strings.groceryClearCompleted)
            }
        }
        TextButton(
            onClick = { setClearMode(state, ClearMode.ALL) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(strings.mealPlanClear, color = error)
        }
    }
}

internal fun onDismissDialog(state: MutableState<ClearMode?>) {
    // Dismissing with a tap outside or with back resets the mode, which closes the dialog without
    // clearing.
    setClearMode(state, null)
}

@Composable
internal fun ConfirmDialogText(mode: ClearMode, strings: AppStrings) {
    // The when must cover every ClearMode value to compile.
    val title = when (mode) {
        ClearMode.BOUGHT -> strings.groceryClearCompletedTitle
        ClearMode.ALL -> strings.groceryClearAllTitle
    }
    Text(title, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun ConfirmButton(
    mode: ClearMode,
    model: MealPlanViewModel,
    state: MutableState<ClearMode?>,
    strings: AppStrings,
) {
    // The label names what the confirmation clears: the bought items or the whole list.
    TextButton(onClick = { confirmClear(mode, model, state) }) {
        Text(
            when (mode) {
                ClearMode.BOUGHT -> strings.groceryClearCompleted
                ClearMode.ALL -> strings.mealPlanClear
            },
            color = error,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Runs the view model clear that matches the mode, then resets the mode in both cases so the
 * dialog closes.
 */
private fun confirmClear(mode: ClearMode, model: MealPlanViewModel, state: MutableState<ClearMode?>) {
    when (mode) {
        ClearMode.BOUGHT -> model.clearCheckedGroceries()
        ClearMode.ALL -> model.clearAllGroceries()
    }
    setClearMode(state, null)
}

/**
 * Shared writer for the clear mode, used by the clear buttons, dialog dismissal and confirmation;
 * null means no dialog is shown.
 */
private fun setClearMode(state: MutableState<ClearMode?>, mode: ClearMode?) {
    state.value = mode
}

/**
 * Read and write helpers for the expanded-id set, used by onToggleExpandedId.
 */
private fun expandedIdsOf(state: MutableState<Set<String>>): Set<String> = state.value

private fun setExpandedIds(state: MutableState<Set<String>>, ids: Set<String>) {
    state.value = ids
}
