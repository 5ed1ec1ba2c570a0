/*
 * Holds the recipe list and cookbook state for the UI as StateFlows built from Room and
 * AppSettings. Recipes pass through two combine stages. First, the search, sort, health-mode and
 * favourites inputs are packed into BaseFilters. Then applyFilters adds the cook-time, calorie and
 * tag filters and produces filteredRecipes. Cookbook deletes and undos run as jobs that wait on
 * each other, so they reach the database in call order. Archive export and import go through
 * RecipePackageCodec on the IO dispatcher.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.data.AppSettings
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.local.CookbookDao
import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.RecipePackageCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * State of the All Recipes and Cookbooks tabs: the saved recipes with search, sort, favourites
 * and cook-time/calorie/tag filters, multi-select, and the cookbooks in the user's order.
 * Every local write marks the row dirty and enqueues a push; every delete also deletes remotely.
 */
class RecipeListViewModel(application: Application) : AndroidViewModel(application) {

    // Declared first: AvailableTagsCollector reads it as soon as availableTags starts collecting.
    val json: Json = Json { ignoreUnknownKeys = true }

    private val database = AppDatabase.getInstance(application)
    val recipeDao: RecipeDao = database.recipeDao()
    val cookbookDao: CookbookDao = database.cookbookDao()
    /**
     * Holds the saved cookbook order, which is combined into cookbooks and written by
     * reorderCookbooks.
     */
    private val settings = AppSettings.getInstance(application)

    /**
     * The inputs of the first filter stage, packed by filteredRecipesFilters. [healthMode], when
     * set, keeps only recipes carrying that label (cuisine, meal type or tag).
     */
    data class BaseFilters(
        val recipes: List<Recipe>,
        val query: String,
        val sortOrder: SortOrder,
        val healthMode: String?,
        val favoritesOnly: Boolean,
    )

    /**
     * Eager sharing starts the DAO query when the view model is built, so filteredRecipes and
     * availableTags have data before any screen collects them.
     */
    val recipes: StateFlow<List<Recipe>> =
        recipeDao.getAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Search, sort and favourites

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _sortOrder = MutableStateFlow(SortOrder.NEWEST)
    val sortOrder: StateFlow<SortOrder> = _sortOrder.asStateFlow()

    /**
     * Null turns the health-mode label filter off.
     */
    private val _healthMode = MutableStateFlow<String?>(null)
    val healthMode: StateFlow<String?> = _healthMode.asStateFlow()

    private val _favoritesOnly = MutableStateFlow(false)
    val favoritesOnly: StateFlow<Boolean> = _favoritesOnly.asStateFlow()

    // Filters

    private val _maxCookTime = MutableStateFlow(CookTimeFilter.ANY)
    val maxCookTime: StateFlow<CookTimeFilter> = _maxCookTime.asStateFlow()

    private val _calorieFilter = MutableStateFlow(CalorieFilter.ANY)
    val calorieFilter: StateFlow<CalorieFilter> = _calorieFilter.asStateFlow()

    private val _selectedTags = MutableStateFlow<Set<String>>(emptySet())
    val selectedTags: StateFlow<Set<String>> = _selectedTags.asStateFlow()

    /**
     * A change to any of the five inputs repacks BaseFilters and reruns the whole of applyFilters.
     */
    private val baseFilters: Flow<BaseFilters> =
        combine(recipes, _searchQuery, _sortOrder, _healthMode, _favoritesOnly, ::filteredRecipesFilters)

    /** The recipes the grid shows: searched, favourites-only when set, sorted, then filtered. */
    val filteredRecipes: StateFlow<List<Recipe>> =
        combine(baseFilters, _maxCookTime, _calorieFilter, _selectedTags) { base, cookTime, calories, tags ->
            applyFilters(base, cookTime, calories, tags)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Every label in use, most frequent first, ties by name. */
    val availableTags: StateFlow<List<String>> =
        AvailableTagsFlow(recipes, this).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Derived only from the cook-time, calorie and tag flows; search, sort, health mode and
     * favourites never change it.
     */
    val hasActiveFilters: StateFlow<Boolean> =
        combine(_maxCookTime, _calorieFilter, _selectedTags) { cookTime, calories, tags ->
            com.example.pullit.viewmodel.hasActiveFilters(cookTime, calories, tags)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Selection

    private val _isMultiSelectMode = MutableStateFlow(false)
    val isMultiSelectMode: StateFlow<Boolean> = _isMultiSelectMode.asStateFlow()

    private val _selectedRecipeIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedRecipeIds: StateFlow<Set<String>> = _selectedRecipeIds.asStateFlow()

    // Cookbooks

    /** All cookbooks, in the order the user dragged them into; new ones follow at the end. */
    val cookbooks: StateFlow<List<Cookbook>> =
        combine(cookbookDao.getAll(), settings.cookbookOrder, ::orderCookbooks)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The last deleted cookbook while it can still be restored; cleared 5 s after the delete. */
    internal val _undoCookbook = MutableStateFlow<Cookbook?>(null)
    val undoCookbook: StateFlow<Cookbook?> = _undoCookbook.asStateFlow()
    /**
     * Timer that clears _undoCookbook; it is cancelled whenever a new delete or an undo replaces
     * it.
     */
    private var undoClearJob: Job? = null
    /**
     * The latest delete job; an undo joins it before restoring.
     */
    private var cookbookDeleteJob: Job? = null
    /**
     * The latest restore job; a later delete joins it before deleting.
     */
    private var cookbookRestoreJob: Job? = null

    // Search, sort, favourites and filter setters

    fun setSearchQuery(query: String) { _searchQuery.value = query }
    fun setSortOrder(order: SortOrder) { _sortOrder.value = order }
    fun setHealthMode(mode: String?) { _healthMode.value = mode }
    fun setFavoritesOnly(favoritesOnly: Boolean) { _favoritesOnly.value = favoritesOnly }
    fun setMaxCookTime(filter: CookTimeFilter) { _maxCookTime.value = filter }
    fun setCalorieFilter(filter: CalorieFilter) { _calorieFilter.value = filter }

    fun toggleTag(tag: String) {
        val tags = _selectedTags.value
        // Tags are kept as a set, so toggling the same tag twice returns to the starting state.
        _selectedTags.value = if (tag in tags) tags - tag else tags + tag
    }

    fun removeTag(tag: String) { _selectedTags.value = _selectedTags.value - tag }

    /** Resets the cook-time, calorie and tag filters; search, sort and favourites stay. */
    fun clearAllFilters() {
        _maxCookTime.value = CookTimeFilter.ANY
        _calorieFilter.value = CalorieFilter.ANY
        _selectedTags.value = emptySet()
    }

    private fun applyFilters(
        base: BaseFilters,
        cookTime: CookTimeFilter,
        calories: CalorieFilter,
        tags: Set<String>,
    ): List<Recipe> {
        // Trimmed, so a query of only spaces matches everything.
        val query = base.query.trim()
        val comparator: Comparator<Recipe> = when (base.sortOrder) {
            SortOrder.NEWEST -> NewestFirstComparator()
            SortOrder.OLDEST -> OldestFirstComparator()
            SortOrder.NAME -> TitleComparator()
        }
        // Sorting sits in the middle of the chain, and the filters after it keep the sorted order.
        // labelsOf decodes the JSON again at each filter that needs it. Tags require all of the
        // selected values: {"Vegan", "Dinner"} keeps only recipes that carry both.
        return base.recipes
            .asSequence()
            .filter { !base.favoritesOnly || it.favorited }
            .filter { query.isEmpty() || matchesQuery(it, query) }
            .filter { base.healthMode == null || base.healthMode in labelsOf(it) }
            .sortedWith(comparator)
            .filter { cookTime.match(it) && calories.match(it) }
            .filter { tags.isEmpty() || labelsOf(it).containsAll(tags) }
            .toList()
    }

    /**
     * Case-insensitive substring match on the title, the description or any label; a null
     * description simply counts as no match.
     */
    private fun matchesQuery(recipe: Recipe, query: String): Boolean =
        recipe.title.contains(query, ignoreCase = true) ||
            recipe.desc?.contains(query, ignoreCase = true) == true ||
            labelsOf(recipe).any { it.contains(query, ignoreCase = true) }

    /** The recipe's label values (cuisine, meal type, tags); empty when absent or unreadable. */
    private fun labelsOf(recipe: Recipe): List<String> {
        // Null labels and malformed JSON both give an empty list, so such a recipe never passes a
        // health-mode or tag filter.
        val raw = recipe.labelsJson ?: return emptyList()
        return runCatching { json.decodeFromString(RecipeLabels.serializer(), raw).allValues }
            .getOrDefault(emptyList())
    }

    // Recipes

    fun recipeFlow(id: String): Flow<Recipe?> = recipeDao.getAll().map { list -> list.find { it.id == id } }

    suspend fun getRecipe(id: String): Recipe? = recipeDao.getById(id)

    /** Finishes even when the screen that asked closes at once (its view model is cleared). */
    fun saveRecipe(recipe: Recipe) {
        viewModelScope.launch {
            // NonCancellable keeps the upsert and push running after viewModelScope is cancelled,
            // which cancels only the launched job around this block.
            withContext(NonCancellable) {
                recipeDao.upsert(recipe.markDirty())
                AppSyncScheduler.enqueuePush()
            }
        }
    }

    fun toggleFavorite(recipe: Recipe) {
        viewModelScope.launch {
            // Reloads the stored row; when the row is gone, the passed copy is flipped and
            // upserted instead.
            val current = recipeDao.getById(recipe.id) ?: recipe
            recipeDao.upsert(current.copy(favorited = !current.favorited).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    fun deleteRecipe(id: String) {
        // Removed from the selection at once, before the delete runs.
        _selectedRecipeIds.value = _selectedRecipeIds.value - id
        viewModelScope.launch {
            // Uses the same NonCancellable block as saveRecipe, so the local and remote deletes
            // finish even if the screen closes.
            withContext(NonCancellable) {
                recipeDao.deleteById(id)
                AppSyncScheduler.deleteRecipe(id)
            }
        }
    }

    // Selection

    /** Starts multi-select with [id] as the only selected recipe. */
    fun enterSelection(id: String) {
        _isMultiSelectMode.value = true
        _selectedRecipeIds.value = setOf(id)
    }

    fun toggleSelection(id: String) {
        val ids = _selectedRecipeIds.value
        _selectedRecipeIds.value = if (id in ids) ids - id else ids + id
    }

    fun exitSelection() {
        _isMultiSelectMode.value = false
        _selectedRecipeIds.value = emptySet()
    }

    /** Deletes every selected recipe, locally and remotely, and leaves selection mode. */
    fun deleteSelected() {
        // Ids are copied before exitSelection empties the set. An empty selection still leaves
        // selection mode.
        val ids = _selectedRecipeIds.value.toList()
        exitSelection()
        if (ids.isEmpty()) return
        viewModelScope.launch {
            recipeDao.deleteByIds(ids)
            // One remote delete is issued per id after the batch local delete.
            ids.forEach { AppSyncScheduler.deleteRecipe(it) }
        }
    }

    /** Adds every selected recipe to the cookbook, then leaves selection mode. */
    suspend fun addSelectedToCookbook(cookbookId: String) {
        val ids = _selectedRecipeIds.value.toList()
        exitSelection()
        // Appends only ids not already present and keeps the existing order: [a, b] with {b, c}
        // becomes [a, b, c]. As a suspend function, it runs in the caller's scope.
        updateCookbookRecipes(cookbookId) { it + ids.filter { id -> id !in it } }
    }

    // Cookbooks

    fun createCookbook(title: String) {
        val trimmed = title.trim()
        // Blank titles create nothing; any other title is trimmed first.
        if (trimmed.isEmpty()) return
        viewModelScope.launch { saveNewCookbook(trimmed) }
    }

    /** Creates a cookbook that starts with [recipeId] and carries [tags]. */
    fun createCookbookWithTags(title: String, recipeId: String, tags: List<String>) {
        viewModelScope.launch { saveNewCookbookWithTags(title, recipeId, tags) }
    }

    /** Stores the cookbooks' display order (all ids, top to bottom); kept across restarts. */
    fun reorderCookbooks(ids: List<String>) {
        // Written straight to settings, with no database write or push.
        settings.setCookbookOrder(ids)
    }

    fun addRecipeToCookbook(recipeId: String, cookbookId: String) {
        viewModelScope.launch {
            // A recipe already in the cookbook leaves the list equal, so updateCookbookRecipes
            // writes nothing.
            updateCookbookRecipes(cookbookId) { if (recipeId in it) it else it + recipeId }
        }
    }

    fun removeRecipeFromCookbook(recipeId: String, cookbookId: String) {
        viewModelScope.launch {
            // List minus removes only the first occurrence.
            updateCookbookRecipes(cookbookId) { it - recipeId }
        }
    }

    /** The recipe ids a cookbook holds, in the order they were added. */
    fun recipeIdsOf(cookbook: Cookbook): List<String> {
        // Null or malformed JSON gives an empty list.
        val raw = cookbook.recipeIdsJson ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(String.serializer()), raw) }
            .getOrDefault(emptyList())
    }

    /**
     * Read-modify-write of one cookbook row: a missing cookbook ends the call, and an unchanged
     * list skips both the write and the push.
     */
    private suspend fun updateCookbookRecipes(cookbookId: String, change: (List<String>) -> List<String>) {
        val cookbook = cookbookDao.getById(cookbookId) ?: return
        val before = recipeIdsOf(cookbook)
        val after = change(before)
        if (after == before) return
        val encoded = json.encodeToString(ListSerializer(String.serializer()), after)
        cookbookDao.upsert(cookbook.copy(recipeIdsJson = encoded).markDirty())
        AppSyncScheduler.enqueuePush()
    }

    /** Deletes the cookbook and keeps it in [undoCookbook] for 5 s, so it can be restored. */
    fun deleteCookbook(cookbook: Cookbook) {
        // Cancelling the old timer gives this delete a full undo window; only the latest deleted
        // cookbook can be undone.
        undoClearJob?.cancel()
        _undoCookbook.value = cookbook
        undoClearJob = viewModelScope.launch { clearUndoCookbookAfterDelay() }
        // Captured before launching, so the delete waits on the restore that existed when the
        // delete was requested.
        val pendingRestore = cookbookRestoreJob
        cookbookDeleteJob = viewModelScope.launch {
            // A restore still waiting for an earlier delete lands first, so this delete stands.
            pendingRestore?.join()
            cookbookDao.deleteById(cookbook.id)
            // The engine's remote delete removes the local row again when it returns; an undo waits for it.
            AppSyncScheduler.deleteCookbook(cookbook.id)?.join()
        }
    }

    /** Restores the last deleted cookbook, if its undo window is still open. */
    fun undoDeleteCookbook() {
        // There is nothing to restore once the timer has cleared the value or an earlier undo has
        // taken it.
        val cookbook = _undoCookbook.value ?: return
        undoClearJob?.cancel()
        // Cleared at once, so a second tap cannot restore the cookbook twice.
        _undoCookbook.value = null
        val pendingDelete = cookbookDeleteJob
        cookbookRestoreJob = viewModelScope.launch {
            // The restore lands after the delete it undoes; run side by side, the delete could win.
            pendingDelete?.join()
            // Writes the cookbook exactly as it was when deleted, with its id and recipe list,
            // marked dirty for the next push.
            cookbookDao.upsert(cookbook.markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    // Export and import

    /** All recipes as a .pullitrecipe archive; an empty array when there are none. */
    suspend fun exportAllRecipes(): ByteArray = withContext(Dispatchers.IO) {
        val all = recipeDao.getAllList()
        // An empty library yields a zero-length array rather than an archive, so callers can check
        // its size.
        if (all.isEmpty()) ByteArray(0) else RecipePackageCodec.exportRecipes(all)
    }

    /**
     * Saves the recipes of a .pullitrecipe archive, marked for sync so a later pull keeps them,
     * and returns how many there were. Throws on a malformed archive.
     */
    suspend fun importRecipesFromBytes(bytes: ByteArray): Int = withContext(Dispatchers.IO) {
        // Errors from importRecipes propagate before anything is written; each imported recipe is
        // marked dirty.
        val imported = RecipePackageCodec.importRecipes(bytes).map { it.markDirty() }
        // An empty archive writes nothing, enqueues no push and returns 0.
        if (imported.isNotEmpty()) {
            recipeDao.upsertAll(imported)
            AppSyncScheduler.enqueuePush()
        }
        imported.size
    }
}
