/*
 * Shows the saved recipes with search, sorting, a favourites switch and filters, and lets the user
 * select several recipes to delete them or add them to a cookbook. The screen collects the list
 * view model's flows and the shared background generation tasks as Compose state. User actions go
 * back to the view model through its setter calls. The screen's own flags only control what is
 * visible: the filter panel, the delete confirmation and the cookbook picker. The view model owns
 * multi-select mode: while it is on, the top bar becomes a selection bar, taps toggle selection
 * and back leaves it. Delete and add-to-cookbook act on the selected ids held there.
 */
package com.example.pullit.ui.recipes

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Label
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSAlertDialog
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSDialogActionStyle
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSModalBottomSheet
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.CalorieFilter
import com.example.pullit.viewmodel.CookTimeFilter
import com.example.pullit.viewmodel.GenerationTask
import com.example.pullit.viewmodel.RecipeListViewModel
import com.example.pullit.viewmodel.SortOrder
import kotlinx.coroutines.launch

/**
 * The All Recipes tab: search, sort, favourites switch and filters over the saved recipes, shown
 * in a grid after the background generation tasks. A long press starts multi-select, whose bar
 * deletes the selected recipes or adds them to a cookbook.
 */
@Composable
fun RecipesScreen(navController: NavController, viewModel: RecipeListViewModel = viewModel()) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // The unfiltered list is used only to tell "nothing saved at all" apart from "nothing matches"
    // in the empty-state choice below.
    val allRecipes by viewModel.recipes.collectAsState()
    val recipes by viewModel.filteredRecipes.collectAsState()
    // Tasks come from BackgroundGenerationState rather than from the view model, so they are
    // collected separately and shown ahead of the recipes.
    val tasks by BackgroundGenerationState.tasks.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    val favoritesOnly by viewModel.favoritesOnly.collectAsState()
    val cookTime by viewModel.maxCookTime.collectAsState()
    val calories by viewModel.calorieFilter.collectAsState()
    val selectedTags by viewModel.selectedTags.collectAsState()
    val availableTags by viewModel.availableTags.collectAsState()
    val hasActiveFilters by viewModel.hasActiveFilters.collectAsState()
    val isMultiSelectMode by viewModel.isMultiSelectMode.collectAsState()
    val selectedIds by viewModel.selectedRecipeIds.collectAsState()
    val cookbooks by viewModel.cookbooks.collectAsState()

    // rememberSaveable keeps the panel's open state across configuration changes, while the two
    // dialog flags below use plain remember and reset to closed when state is recreated.
    var showFilters by rememberSaveable { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCookbookPicker by remember { mutableStateOf(false) }

    // Enabled only during multi-select, so back first leaves selection mode instead of navigating
    // away; outside selection the default back handling applies.
    BackHandler(enabled = isMultiSelectMode) { viewModel.exitSelection() }

    val openRecipe: (String) -> Unit = { id -> navController.navigate(Screen.RecipeDetail.createRoute(id)) }
    // Each lambda reads isMultiSelectMode as it was when it was built, and it is rebuilt on every
    // recomposition, so a mode change takes effect on the next tap. In selection mode a tap
    // toggles the recipe; otherwise it opens the detail route for that id.
    val onRecipeTap: (String) -> Unit = { id ->
        if (isMultiSelectMode) viewModel.toggleSelection(id) else openRecipe(id)
    }
    // A long press in normal mode hands the pressed id to enterSelection; once selection mode is
    // on, a long press does the same as a tap and toggles the recipe.
    val onRecipeLongPress: (String) -> Unit = { id ->
        if (isMultiSelectMode) viewModel.toggleSelection(id) else viewModel.enterSelection(id)
    }

    // Zero content insets mean the Scaffold adds no system-bar padding of its own, so the content
    // padding comes only from the top bar's measured height.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            if (isMultiSelectMode) {
                // The selection bar's buttons only raise local flags; the delete and cookbook work
                // runs from the dialog and sheet composed after the Scaffold.
                SelectionTopBar(
                    strings = strings,
                    count = selectedIds.size,
                    onExit = { viewModel.exitSelection() },
                    onAddToCookbook = { showCookbookPicker = true },
                    onDelete = { showDeleteConfirm = true },
                )
            } else {
                IOSLargeTopBar(
                    title = strings.tabRecipes,
                    actions = {
                        IconButton(onClick = { navController.navigate(Screen.Roulette.route) }) {
                            Icon(Icons.Outlined.Casino, contentDescription = strings.rouletteTitle)
                        }
                        IconButton(onClick = { navController.navigate(Screen.ImportRecipe.route) }) {
                            Icon(Icons.Filled.Add, contentDescription = strings.importRecipeTitle)
                        }
                    },
                )
            }
        },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The query and sort changes go straight to the view model, so filteredRecipes updates
            // from there. The filter button only flips the local panel flag.
            SearchRow(
                strings = strings,
                query = query,
                onQueryChange = viewModel::setSearchQuery,
                sortOrder = sortOrder,
                onSortOrderChange = viewModel::setSortOrder,
                hasActiveFilters = hasActiveFilters,
                showFilters = showFilters,
                onToggleFilters = { showFilters = !showFilters },
            )
            FavoritesSwitch(
                strings = strings,
                favoritesOnly = favoritesOnly,
                onChange = viewModel::setFavoritesOnly,
            )
            // The panel is composed only while toggled open, and its chips write directly to the
            // view model's filter state.
            if (showFilters) {
                FilterPanel(
                    strings = strings,
                    cookTime = cookTime,
                    onCookTimeChange = viewModel::setMaxCookTime,
                    calories = calories,
                    onCaloriesChange = viewModel::setCalorieFilter,
                    availableTags = availableTags,
                    selectedTags = selectedTags,
                    onToggleTag = viewModel::toggleTag,
                    hasActiveFilters = hasActiveFilters,
                    onClearAll = viewModel::clearAllFilters,
                )
            }
            // The active-filter chips show whenever any filter is set, whether or not the panel is
            // open, so the user can still clear filters with the panel closed.
            if (hasActiveFilters) {
                // Clearing cook time or calories sets it back to ANY, the value that ActiveFilters
                // treats as "not set". The tag set is turned into a list because ActiveFilters
                // looks tags up by position.
                ActiveFilters(
                    strings = strings,
                    cookTime = cookTime,
                    calories = calories,
                    selectedTags = selectedTags.toList(),
                    onClearCookTime = { viewModel.setMaxCookTime(CookTimeFilter.ANY) },
                    onClearCalories = { viewModel.setCalorieFilter(CalorieFilter.ANY) },
                    onClearTag = viewModel::removeTag,
                    onClearAll = viewModel::clearAllFilters,
                )
            }
            // The empty state needs both lists to be empty. A single running generation task keeps
            // the grid visible even when no recipe matches.
            if (recipes.isEmpty() && tasks.isEmpty()) {
                // The first matching branch wins. For example, with favourites on, query "soup"
                // and no filters, the second branch fails on the non-blank query and the "not
                // found" message is shown.
                when {
                    allRecipes.isEmpty() -> EmptyState(strings.noRecipesYet, strings.tapPlusToImport)
                    // This hint about favouriting applies only when the favourites switch alone is
                    // narrowing the list; any query or filter points instead to the "try other
                    // keywords" message.
                    favoritesOnly && query.isBlank() && !hasActiveFilters ->
                        EmptyState(strings.noSavedRecipes, strings.tapHeartToSave)
                    else -> EmptyState(strings.noRecipesFound, strings.tryOtherKeywords)
                }
            } else {
                // Tapping a finished generated recipe always opens it, even in selection mode,
                // because onGeneratedRecipeTap bypasses onRecipeTap.
                RecipeGrid(
                    tasks = tasks,
                    recipes = recipes,
                    isMultiSelectMode = isMultiSelectMode,
                    selectedRecipeIds = selectedIds,
                    onRecipeTap = onRecipeTap,
                    onRecipeLongPress = onRecipeLongPress,
                    onFavoriteTap = viewModel::toggleFavorite,
                    onGeneratedRecipeTap = { recipe -> openRecipe(recipe.id) },
                )
            }
        }
    }

    if (showDeleteConfirm) {
        // The count is read while the dialog is composed, so the message follows the current size
        // of the selection.
        val count = selectedIds.size
        IOSAlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            title = strings.selection.deleteSelected,
            message = strings.selection.confirmDeleteMessage(count),
            actions = listOf(
                IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel) { showDeleteConfirm = false },
                IOSDialogAction(strings.delete, IOSDialogActionStyle.Destructive) {
                    // The flag is cleared before deleteSelected, so the dialog closes in the same
                    // click whatever the delete then does.
                    showDeleteConfirm = false
                    viewModel.deleteSelected()
                },
            ),
        )
    }

    // On a pick the sheet closes first, then the save runs in the screen's rememberCoroutineScope.
    // That scope is cancelled when RecipesScreen leaves composition, so a save still in progress
    // stops there.
    if (showCookbookPicker) {
        CookbookPickerSheet(
            strings = strings,
            cookbooks = cookbooks,
            onDismiss = { showCookbookPicker = false },
            onPick = { cookbook ->
                showCookbookPicker = false
                scope.launch { saveSelectedToCookbook(viewModel, cookbook) }
            },
        )
    }
}

/**
 * The grid: generation tasks first, then the recipes. Task keys carry a prefix so they never
 * equal a recipe id.
 */
@Composable
private fun RecipeGrid(
    tasks: List<GenerationTask>,
    recipes: List<Recipe>,
    isMultiSelectMode: Boolean,
    selectedRecipeIds: Set<String>,
    onRecipeTap: (String) -> Unit,
    onRecipeLongPress: (String) -> Unit,
    onFavoriteTap: (Recipe) -> Unit,
    onGeneratedRecipeTap: (Recipe) -> Unit,
) {
    // A fixed two-column grid with 16dp outer padding and 12dp gaps; tasks and recipes share the
    // same cells, one cell each.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        // Lazy-grid keys must be unique across the whole grid, and duplicates are rejected at
        // runtime. The "task:" prefix keeps a task id from clashing with a recipe id: a task "42"
        // gets key "task:42", while a recipe "42" keeps "42".
        items(
            count = tasks.size,
            key = TaskGridKey({ "task:" + (it as GenerationTask).id }, tasks),
            span = TaskGridSpan({ _, _ -> GridItemSpan(1) }, tasks),
            contentType = TaskGridContentType(TaskGridNullContentType, tasks),
        ) { index -> RecipeGridGeneratingItem(tasks) { task -> RecipeGridTaskTap(task, onGeneratedRecipeTap)() }(this, index) }
        // Recipes are keyed by their own id, so an item keeps its composed state when sorting or
        // filtering moves it to another index. Selection state and the tap callbacks are passed
        // into every item.
        items(
            count = recipes.size,
            key = RecipeGridKey({ (it as Recipe).id }, recipes),
            span = RecipeGridSpan({ _, _ -> GridItemSpan(1) }, recipes),
            contentType = RecipeGridContentType(RecipeGridNullContentType, recipes),
        ) { index ->
            RecipeGridRecipeItem(
                items = recipes,
                onRecipeTap = { recipe -> RecipeGridRecipeTap(onRecipeTap, recipe)() },
                onRecipeLongPress = { recipe -> RecipeGridRecipeLongPress(onRecipeLongPress, recipe)() },
                isMultiSelectMode = isMultiSelectMode,
                onFavoriteTap = { recipe -> RecipeGridFavoriteTap(onFavoriteTap, recipe)() },
                selectedRecipeIds = selectedRecipeIds,
            )(this, index)
        }
    }
}

/**
 * Top bar used during multi-select. Close leaves selection mode, and the title shows how many
 * recipes are selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectionTopBar(
    strings: AppStrings,
    count: Int,
    onExit: () -> Unit,
    onAddToCookbook: () -> Unit,
    onDelete: () -> Unit,
) {
    // Both actions are disabled when count is 0, so the cookbook sheet and delete dialog cannot be
    // opened with an empty selection.
    TopAppBar(
        navigationIcon = {
            IconButton(onClick = onExit) {
                Icon(Icons.Filled.Close, contentDescription = strings.selection.selectionMode)
            }
        },
        title = { Text(strings.selection.selectedCount(count), fontWeight = FontWeight.SemiBold) },
        actions = {
            TextButton(onClick = onAddToCookbook, enabled = count > 0) { Text(strings.addToCookbook) }
            TextButton(onClick = onDelete, enabled = count > 0) {
                // The delete label is drawn in the error colour only when it is enabled; with
                // nothing selected it falls back to the secondary colour.
                Text(strings.selection.deleteSelected, color = if (count > 0) error else textSecondary)
            }
        },
    )
}

/**
 * The search field fills the free width by weight, followed by the sort menu and the filter-panel
 * toggle.
 */
@Composable
private fun SearchRow(
    strings: AppStrings,
    query: String,
    onQueryChange: (String) -> Unit,
    sortOrder: SortOrder,
    onSortOrderChange: (SortOrder) -> Unit,
    hasActiveFilters: Boolean,
    showFilters: Boolean,
    onToggleFilters: () -> Unit,
) {
    // The menu's open state is local and unsaved, so it closes on recreation.
    var sortMenuOpen by remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp),
    ) {
        // The clear icon exists only while the query has text, and it clears the search by sending
        // an empty string through the same onQueryChange path as typing.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text(strings.searchRecipes) },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { onQueryChange("") }) { Icon(Icons.Filled.Close, contentDescription = strings.cancel) } }
            } else null,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.weight(1f),
        )
        // The Box anchors the dropdown to the sort button so the menu opens next to it.
        Box {
            IconButton(onClick = { sortMenuOpen = true }) {
                Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = strings.filter.sortBy)
            }
            DropdownMenu(expanded = sortMenuOpen, onDismissRequest = { sortMenuOpen = false }) {
                // The three orders are listed in fixed order. The check mark marks the one equal
                // to the current sortOrder, and choosing one both applies it and closes the menu.
                listOf(
                    SortOrder.NEWEST to strings.sortNewest,
                    SortOrder.OLDEST to strings.sortOldest,
                    SortOrder.NAME to strings.sortName,
                ).forEach { (order, label) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            onSortOrderChange(order)
                            sortMenuOpen = false
                        },
                        trailingIcon = if (order == sortOrder) {
                            { Icon(Icons.Filled.Check, contentDescription = null, tint = primary) }
                        } else null,
                    )
                }
            }
        }
        // The tune icon turns the primary colour when filters are active or the panel is open. Its
        // description joins the three filter section names with " / ".
        IconButton(onClick = onToggleFilters) {
            Icon(
                Icons.Outlined.Tune,
                contentDescription = listOf(strings.filter.filterTime, strings.filter.filterCalories, strings.filter.filterTags)
                    .joinToString(" / "),
                tint = if (hasActiveFilters || showFilters) primary else textPrimary,
            )
        }
    }
}

/** The Recipes / Favorites switch; Favorites shows only the favourited recipes. */
@Composable
private fun FavoritesSwitch(strings: AppStrings, favoritesOnly: Boolean, onChange: (Boolean) -> Unit) {
    // The two chips cannot both appear selected, because both read the same favoritesOnly flag,
    // with one chip negated.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        FilterChipView(label = strings.myRecipes, selected = !favoritesOnly, onClick = { onChange(false) })
        FilterChipView(label = strings.myFavorites, selected = favoritesOnly, onClick = { onChange(true) })
    }
}

/** Cook-time and calorie rows, the tag chips and "clear all". */
@Composable
private fun FilterPanel(
    strings: AppStrings,
    cookTime: CookTimeFilter,
    onCookTimeChange: (CookTimeFilter) -> Unit,
    calories: CalorieFilter,
    onCaloriesChange: (CalorieFilter) -> Unit,
    availableTags: List<String>,
    selectedTags: Set<String>,
    onToggleTag: (String) -> Unit,
    hasActiveFilters: Boolean,
    onClearAll: () -> Unit,
) {
    // Chips follow the enums' declared order, which includes ANY, so selecting ANY resets that
    // filter.
    val cookTimes = CookTimeFilter.entries
    val calorieLimits = CalorieFilter.entries
    val rowPadding = PaddingValues(horizontal = 16.dp)
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        FilterSectionTitle(strings.filter.filterTime)
        LazyRow(contentPadding = rowPadding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enum names serve as keys; orIndex turns a null key into the item's index, so every
            // item gets a non-null key.
            items(
                count = cookTimes.size,
                key = FilterPanelCookTimeKey({ it.name }, cookTimes).orIndex(),
                contentType = FilterPanelCookTimeContentType(FilterPanelCookTimeNullContentType, cookTimes),
            ) { index -> FilterPanelCookTimeItem(cookTimes, strings, cookTime, onCookTimeChange)(this, index) }
        }
        FilterSectionTitle(strings.filter.filterCalories)
        LazyRow(contentPadding = rowPadding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                count = calorieLimits.size,
                key = FilterPanelCalorieKey({ it.name }, calorieLimits).orIndex(),
                contentType = FilterPanelCalorieContentType(FilterPanelCalorieNullContentType, calorieLimits),
            ) { index -> FilterPanelCalorieItem(calorieLimits, strings, calories, onCaloriesChange)(this, index) }
        }
        // The tags section is left out entirely when there are no tags, rather than showing an
        // empty row.
        if (availableTags.isNotEmpty()) {
            FilterSectionTitle(strings.filter.filterTags)
            LazyRow(contentPadding = rowPadding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tag string is its own key, so availableTags must hold distinct tags,
                // because the lazy row rejects duplicate keys.
                items(availableTags.size, key = { availableTags[it] }) { index ->
                    val tag = availableTags[index]
                    FilterChipView(label = tag, selected = tag in selectedTags, onClick = { onToggleTag(tag) })
                }
            }
        }
        // "Clear all" appears only while something is set; it calls the same view model method as
        // the button in ActiveFilters.
        if (hasActiveFilters) {
            TextButton(onClick = onClearAll, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(strings.filter.clearAll, color = primary)
            }
        }
    }
}

/**
 * Section heading shared by the three filter rows, with 16dp side padding to line up with the
 * rows' content padding.
 */
@Composable
private fun FilterSectionTitle(title: String) {
    Text(
        text = title,
        color = textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 6.dp),
    )
}

/** The chips of the active filters above the grid, each clearing its own filter, then "clear all". */
@Composable
private fun ActiveFilters(
    strings: AppStrings,
    cookTime: CookTimeFilter,
    calories: CalorieFilter,
    selectedTags: List<String>,
    onClearCookTime: () -> Unit,
    onClearCalories: () -> Unit,
    onClearTag: (String) -> Unit,
    onClearAll: () -> Unit,
) {
    // Order is fixed: cook time, calories, each selected tag, then "clear all", which is always
    // last.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ANY means no cook-time limit, so it gets no chip.
        if (cookTime != CookTimeFilter.ANY) {
            // Fixed keys name the single-instance items. Tag keys get a "tag:" prefix, so a tag
            // literally named "calories" gets key "tag:calories" and does not clash with this
            // row's "calories" key.
            item(key = "cookTime") {
                ActiveFilterTag(icon = Icons.Outlined.Timer, label = cookTime.label(strings), onClear = onClearCookTime)
            }
        }
        if (calories != CalorieFilter.ANY) {
            item(key = "calories") {
                ActiveFilterTag(icon = Icons.Outlined.LocalFireDepartment, label = calories.label(strings), onClear = onClearCalories)
            }
        }
        // One chip per selected tag, in the order of the list built from the view model's set;
        // each chip's clear removes only that tag.
        items(
            count = selectedTags.size,
            key = ActiveFilterTagKeyLookup({ "tag:$it" }, selectedTags).orIndex(),
            contentType = ActiveFilterTagContentTypeLookup(ActiveFilterTagNullContentType, selectedTags),
            itemContent = activeFilterTagItem(selectedTags, onClearTag),
        )
        // Always present, so the row never becomes empty while it is shown.
        item(key = "clearAll") {
            TextButton(onClick = onClearAll) { Text(strings.filter.clearAll, color = primary) }
        }
    }
}

/** A per-index key lookup for a lazy list: an item without a key falls back to its index. */
private fun ((Int) -> Any?).orIndex(): (Int) -> Any = { index -> this(index) ?: index }

/**
 * Centred title and subtitle that fill the available space; internal, so visible across the
 * module.
 */
@Composable
internal fun EmptyState(title: String, subtitle: String, action: (@Composable () -> Unit)? = null) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier.fillMaxSize().padding(32.dp),
    ) {
        Text(
            text = title,
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = subtitle,
            color = textSecondary,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
        // The optional action sits 20dp below the subtitle; RecipesScreen never passes one, so
        // none appears there.
        if (action != null) {
            Box(modifier = Modifier.padding(top = 20.dp)) { action() }
        }
    }
}

/** The sheet that adds the selected recipes to a cookbook. */
@Composable
private fun CookbookPickerSheet(
    strings: AppStrings,
    cookbooks: List<Cookbook>,
    onDismiss: () -> Unit,
    onPick: (Cookbook) -> Unit,
) {
    // The sheet's header is followed either by a notice or by the list of cookbooks.
    IOSModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = strings.addToCookbookToast,
            color = textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        // With no cookbooks the sheet shows only a notice, so no pick, and therefore no save, can
        // happen.
        if (cookbooks.isEmpty()) {
            Text(
                text = strings.noCookbooksYet,
                color = textSecondary,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Cookbooks are keyed by id, so their ids must be distinct.
                items(cookbooks.size, key = { cookbooks[it].id }) { index ->
                    val cookbook = cookbooks[index]
                    // clickable comes before padding in the modifier chain, so the whole padded
                    // row, not just its text, takes the tap.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(cookbook) }
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                    ) {
                        // A 32dp rounded tile with the primary colour at 15% alpha behind an 18dp
                        // label icon.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(primary.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.AutoMirrored.Outlined.Label, contentDescription = null, tint = primary, modifier = Modifier.size(18.dp))
                        }
                        Text(
                            text = cookbook.title,
                            color = textPrimary,
                            fontSize = 16.sp,
                            modifier = Modifier.padding(start = 12.dp),
                        )
                    }
                }
            }
        }
        // A transparent 24dp spacer at the foot of the sheet leaves room below the last row.
        Box(modifier = Modifier.height(24.dp).fillMaxWidth().background(Color.Transparent))
    }
}
