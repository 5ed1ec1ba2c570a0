/*
 * Exposes the Room-backed meal plan and grocery list as eagerly collected StateFlows and runs
 * every write in viewModelScope. A write reloads the current row, upserts it marked dirty and then
 * enqueues a push. A delete runs locally first, then through AppSyncScheduler with the same ids.
 * generateGroceryList merges the planned recipes' ingredients into grocery rows, and
 * categorizeGroceries asks ApiClient for categories. Each run has its own busy flag, and both
 * report failures through generateError.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * The weekly meal plan and the grocery list. Both live in Room, so every instance of this view
 * model sees the same rows; only the in-memory progress flags belong to one instance.
 *
 * Every local write is stored dirty and followed by a push; every local delete is followed by the
 * matching remote delete, so a removed row does not come back on the next pull.
 */
class MealPlanViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getInstance(application)
    private val mealPlanDao = db.mealPlanDao()
    private val groceryDao = db.groceryDao()
    private val recipeDao = db.recipeDao()
    /**
     * ignoreUnknownKeys lets ingredient lists with extra fields still decode. The same instance
     * writes fromRecipesJson and reads it back in hasSourceRecipes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Plan items, oldest first (the DAO returns them in no set order). */
    val mealPlanItems: StateFlow<List<MealPlanItem>> = mealPlanDao.getAll()
        .map { items -> items.sortedBy { it.addedAt } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The recipes the plan refers to; a plan item whose recipe is gone has no entry here. */
    val recipes: StateFlow<List<Recipe>> = combine(mealPlanDao.getAll(), recipeDao.getAll()) { items, all ->
        val ids = items.map { it.recipeId }.toSet()
        // Output order follows recipeDao.getAll, not the plan, and a recipe planned twice appears
        // once.
        all.filter { it.id in ids }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val groceryItems: StateFlow<List<GroceryItem>> = groceryDao.getAll()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Also serves as the re-entry guard read at the top of generateGroceryList.
     */
    private val _isGeneratingGroceryList = MutableStateFlow(false)
    /** True while the grocery list is being built from the plan. */
    val isGeneratingGroceryList: StateFlow<Boolean> = _isGeneratingGroceryList.asStateFlow()

    private val _isCategorizingGroceries = MutableStateFlow(false)
    /** True while the server sorts the grocery items into categories. */
    val isCategorizingGroceries: StateFlow<Boolean> = _isCategorizingGroceries.asStateFlow()

    /** There is no Instacart link feature; this is never true. */
    val isGeneratingInstacartLink: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    /**
     * Shared by both runs; each run clears it when it starts.
     */
    private val _generateError = MutableStateFlow<String?>(null)
    /** The message of the last failed generate or categorize run; null after a successful one. */
    val generateError: StateFlow<String?> = _generateError.asStateFlow()

    // ---- Meal plan ----

    /**
     * Adds the recipe to the plan with the recipe's own servings. A recipe already in the plan is
     * not added twice.
     */
    fun addToMealPlan(recipeId: String) {
        viewModelScope.launch {
            if (mealPlanDao.existsByRecipeId(recipeId)) return@launch
            // A missing recipe, or servings below one, gives 1: servings 0 becomes 1.
            val servings = recipeDao.getById(recipeId)?.servings?.coerceAtLeast(1) ?: 1
            val item = MealPlanItem(id = UUID.randomUUID().toString(), recipeId = recipeId, servings = servings)
            mealPlanDao.upsert(item.markDirty())
            // The push is enqueued after the upsert, so it finds the new row already dirty.
            AppSyncScheduler.enqueuePush()
        }
    }

    /** Whether the recipe is in the plan, updated whenever the plan changes. */
    fun isInMealPlan(recipeId: String): Flow<Boolean> =
        mealPlanDao.getAll()
            .map { mealPlanDao.existsByRecipeId(recipeId) }
            .distinctUntilChanged()

    fun removeFromMealPlan(item: MealPlanItem) {
        viewModelScope.launch {
            // Deletes the local row first, then the remote row with the same id.
            mealPlanDao.deleteById(item.id)
            AppSyncScheduler.deleteMealPlanItem(item.id)
        }
    }

    /** Sets the item's servings; values below one become one. */
    fun updateServings(item: MealPlanItem, servings: Int) {
        viewModelScope.launch {
            // Reloads the stored row rather than trusting the passed copy; if the row was deleted
            // meanwhile, the call ends here.
            val current = mealPlanDao.getById(item.id) ?: return@launch
            val value = servings.coerceAtLeast(1)
            // Equal servings skip both the write and the push: updateServings(item, 0) on a row
            // that already has 1 does nothing.
            if (current.servings == value) return@launch
            mealPlanDao.upsert(current.copy(servings = value).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    fun clearMealPlan() {
        viewModelScope.launch {
            // Ids are collected before deleteAll, because afterwards there is nothing left to list
            // for the remote deletes.
            val ids = mealPlanDao.getAllList().map { it.id }
            mealPlanDao.deleteAll()
            ids.forEach { AppSyncScheduler.deleteMealPlanItem(it) }
        }
    }

    // ---- Grocery list ----

    /**
     * Builds the grocery list from the ingredients of the planned recipes. Ingredients with the
     * same name (ignoring case and surrounding spaces) become one item whose amount joins the
     * distinct amounts with ", " and whose fromRecipesJson lists the source recipe titles.
     *
     * An existing item with the same name is updated in place (it keeps its id, check mark and
     * category). Items generated earlier from recipes that no longer supply them are removed;
     * items added by hand stay. [onComplete] runs after a successful run.
     */
    fun generateGroceryList(onComplete: (() -> Unit)? = null) {
        // Returns at once while a run is in progress; the flag is reset in the finally block
        // below.
        if (_isGeneratingGroceryList.value) return
        viewModelScope.launch {
            _isGeneratingGroceryList.value = true
            _generateError.value = null
            try {
                // Plan order decides both merge order and title order. Plan rows whose recipe is
                // gone are dropped, and a recipe planned twice counts once.
                val plan = mealPlanDao.getAllList().sortedBy { it.addedAt }
                val planned = plan.mapNotNull { recipeDao.getById(it.recipeId) }.distinctBy { it.id }

                // Keyed by the trimmed, lowercased name in first-seen order, while the display
                // name keeps the first spelling seen: "Onion" followed by " onion " gives one
                // entry named "Onion".
                val merged = LinkedHashMap<String, MergedIngredient>()
                for (recipe in planned) {
                    for (ingredient in decodeIngredients(recipe.ingredientsJson)) {
                        val name = ingredient.name.trim()
                        if (name.isEmpty()) continue
                        val entry = merged.getOrPut(name.lowercase()) { MergedIngredient(name) }
                        val amount = ingredient.amount.trim()
                        // Blank amounts are skipped, and equal amounts are kept once using an
                        // exact comparison: "1 cup", "2 tbsp", "1 cup" join to "1 cup, 2 tbsp".
                        if (amount.isNotEmpty() && amount !in entry.amounts) entry.amounts += amount
                        if (recipe.title !in entry.titles) entry.titles += recipe.title
                    }
                }

                val existing = groceryDao.getAllList()
                // When two stored items share a normalized name, associateBy keeps the later one,
                // and only that one is updated.
                val existingByName = existing.associateBy { it.name.trim().lowercase() }
                for ((key, entry) in merged) {
                    val fromRecipes = json.encodeToString(entry.titles.toList())
                    val amount = entry.amounts.joinToString(", ")
                    // copy changes only amount and fromRecipesJson, so id, checked and category
                    // survive. A name not yet stored gets a new random id.
                    val item = existingByName[key]?.copy(amount = amount, fromRecipesJson = fromRecipes)
                        ?: GroceryItem(
                            id = UUID.randomUUID().toString(),
                            name = entry.name,
                            amount = amount,
                            fromRecipesJson = fromRecipes,
                        )
                    groceryDao.upsert(item.markDirty())
                }
                // An item is stale only when no planned recipe supplies its name and its own
                // fromRecipesJson lists at least one title. hasSourceRecipes returns false for
                // blank, unreadable or empty lists, so those items stay.
                val stale = existing
                    .filter { it.name.trim().lowercase() !in merged && hasSourceRecipes(it) }
                    .map { it.id }
                if (stale.isNotEmpty()) {
                    groceryDao.deleteByIds(stale)
                    AppSyncScheduler.deleteGroceryItems(stale)
                }
                // One push covers all upserts of the run, and it is enqueued even when nothing
                // changed.
                AppSyncScheduler.enqueuePush()
                // Runs only when every step above succeeded, and it runs while
                // isGeneratingGroceryList is still true.
                onComplete?.invoke()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not shown as an error; finally still clears
                // the flag.
                throw e
            } catch (e: Exception) {
                // Falls back to toString when the exception has no message.
                _generateError.value = e.message ?: e.toString()
            } finally {
                _isGeneratingGroceryList.value = false
            }
        }
    }

    /** Adds an item typed by the user; blank text is ignored. */
    fun addCustomGroceryItem(name: String) {
        // Surrounding spaces are also trimmed off the stored name.
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            groceryDao.upsert(GroceryItem(id = UUID.randomUUID().toString(), name = trimmed).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    fun toggleGroceryChecked(item: GroceryItem) {
        viewModelScope.launch {
            // Flips the stored value, not the passed copy's value, so a stale item from the UI
            // still toggles the current state.
            val current = groceryDao.getById(item.id) ?: return@launch
            groceryDao.upsert(current.copy(checked = !current.checked).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    fun removeGroceryItem(item: GroceryItem) {
        viewModelScope.launch {
            groceryDao.deleteById(item.id)
            AppSyncScheduler.deleteGroceryItems(listOf(item.id))
        }
    }

    /** Moves the item to [category]; null puts it back under "Other". */
    fun updateGroceryCategory(item: GroceryItem, category: String?) {
        viewModelScope.launch {
            val current = groceryDao.getById(item.id) ?: return@launch
            // Setting the same category, including null, writes nothing.
            if (current.category == category) return@launch
            groceryDao.upsert(current.copy(category = category).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /** Removes the bought (checked) items. */
    fun clearCheckedGroceries() {
        viewModelScope.launch {
            val ids = groceryDao.getAllList().filter { it.checked }.map { it.id }
            // When nothing is checked, there is no delete and no remote call.
            if (ids.isEmpty()) return@launch
            groceryDao.deleteByIds(ids)
            AppSyncScheduler.deleteGroceryItems(ids)
        }
    }

    fun clearAllGroceries() {
        viewModelScope.launch {
            val ids = groceryDao.getAllList().map { it.id }
            if (ids.isEmpty()) return@launch
            groceryDao.deleteByIds(ids)
            AppSyncScheduler.deleteGroceryItems(ids)
        }
    }

    /**
     * Asks the server to sort the items still to buy into categories and stores each category on
     * the items of that name. Items the answer leaves out keep their category.
     */
    fun categorizeGroceries() {
        if (_isCategorizingGroceries.value) return
        viewModelScope.launch {
            _isCategorizingGroceries.value = true
            _generateError.value = null
            try {
                // Checked items are neither sent nor updated, so they keep their current category.
                val items = groceryDao.getAllList().filter { !it.checked }
                // return@launch inside try still runs finally, so the busy flag is cleared.
                if (items.isEmpty()) return@launch
                // Names are deduplicated by exact match, so names that differ only in case or
                // spacing are all sent.
                val categories = ApiClient.categorizeGroceries(items.map { it.name }.distinct())
                val categoryByName = HashMap<String, String>()
                for (category in categories) {
                    for (answered in category.items) {
                        // Keys use the same trimming and lowercasing as the lookup below. When the
                        // answer lists a name under two categories, the first category wins.
                        categoryByName.putIfAbsent(answered.name.trim().lowercase(), category.name)
                    }
                }
                var changed = false
                for (item in items) {
                    // Items the answer does not name are skipped, as are unchanged items, so only
                    // real changes are written.
                    val category = categoryByName[item.name.trim().lowercase()] ?: continue
                    if (item.category == category) continue
                    groceryDao.upsert(item.copy(category = category).markDirty())
                    changed = true
                }
                // No push is enqueued when no category changed.
                if (changed) AppSyncScheduler.enqueuePush()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _generateError.value = e.message ?: e.toString()
            } finally {
                _isCategorizingGroceries.value = false
            }
        }
    }

    private fun decodeIngredients(ingredientsJson: String?): List<Ingredient> {
        if (ingredientsJson.isNullOrBlank()) return emptyList()
        // Null, blank or malformed JSON gives an empty list, so such a recipe adds no grocery
        // items.
        return runCatching { json.decodeFromString<List<Ingredient>>(ingredientsJson) }.getOrDefault(emptyList())
    }

    private fun hasSourceRecipes(item: GroceryItem): Boolean {
        val raw = item.fromRecipesJson
        if (raw.isNullOrBlank()) return false
        // Any decoding failure counts as no source recipes, which keeps the item out of the stale
        // set.
        return runCatching { json.decodeFromString<List<String>>(raw).isNotEmpty() }.getOrDefault(false)
    }

    private class MergedIngredient(val name: String) {
        /**
         * Amounts keep first-seen order in a list. Titles use an ordered set, so the encoded
         * fromRecipesJson follows plan order.
         */
        val amounts = mutableListOf<String>()
        val titles = LinkedHashSet<String>()
    }
}
