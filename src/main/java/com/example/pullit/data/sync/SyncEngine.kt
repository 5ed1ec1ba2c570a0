package com.example.pullit.data.sync

import androidx.room.withTransaction
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.local.CookbookDao
import com.example.pullit.data.local.GroceryDao
import com.example.pullit.data.local.MealPlanDao
import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * The sync orchestrator between Room (local-first) and Supabase (remote).
 *
 *  - [pullAll]  : hydrates Room from the remote state in one call.
 *  - [pushAll]  : drain dirty rows up to Supabase.
 *  - [push*]    : per-entity helpers.
 *
 * Conflict resolution is deliberately blunt: remote wins on the next
 * pull, except over local rows not yet pushed, which the next push sends.
 */
class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource = SupabaseRemoteDataSource(),
) {

    // ── Pull ─────────────────────────────────────────────────────────────────

    suspend fun pullAll(userId: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Each entity is pulled in its own runCatching, so one failure is logged and the others
        // still run. The returned Result reflects only the grocery step.
        val recipeIds = runCatching {
            val rows = remote.fetchRecipes(userId)
            val ids = rows.map { it.id }
            db.withTransaction {
                val dirty = db.recipeDao().getDirty().map { it.id }.toSet()
                db.recipeDao().upsertAll(rows.filter { it.id !in dirty }.map { it.toRecipe() })
                // This runs after the upsert. Any clean local row whose id was not returned remotely
                // is removed, so the remote state wins.
                db.recipeDao().deleteNotInSafe(ids)
            }
            ids.toSet()
        }.onFailure { logSync("pull recipes", it) }.getOrNull()

        val cookbookIds = runCatching {
            val rows = remote.fetchCookbooks(userId)
            val ids = rows.map { it.id }
            // The remote row carries no recipe list or sort order, so the local ones are kept until
            // the joins below rewrite the list. A local row not yet pushed is kept as it is.
            db.withTransaction {
                val local = db.cookbookDao().getAllList().associateBy { it.id }
                db.cookbookDao().upsertAll(rows.map { row ->
                    val cb = row.toCookbook()
                    local[cb.id]?.let { if (it.needsSync) it else cb.copy(recipeIdsJson = it.recipeIdsJson, sortOrder = it.sortOrder) } ?: cb
                })
                db.cookbookDao().deleteNotInSafe(ids)
            }
            ids.toSet()
        }.onFailure { logSync("pull cookbooks", it) }.getOrNull()

        // Joins are kept only when both ends were pulled in this call. After a failed recipe or
        // cookbook pull the lists stay as they are, and only cookbooks pulled in this call are
        // rewritten, and not those with changes not yet pushed, so a local cookbook not yet pushed
        // keeps its recipes.
        runCatching {
            if (recipeIds == null || cookbookIds == null) return@runCatching
            val joins = remote.fetchCookbookRecipes(userId)
                .filter { it.cookbookId in cookbookIds && it.recipeId in recipeIds }
            val byCookbook = joins.toJoinMap()
            db.withTransaction { db.cookbookDao().getAllList().filter { it.id in cookbookIds && !it.needsSync }.forEach { cb ->
                val newJson = JsonArray(
                    (byCookbook[cb.id] ?: emptyList()).map {
                        // Each cookbook stores its recipe ids as a JSON string array, e.g. ids a
                        // and b become ["a","b"]. A cookbook with no joins gets "[]".
                        JsonPrimitive(it)
                    }
                ).toString()
                // This is a plain string comparison, so the same ids in a different order still
                // count as a change. Rows that are unchanged are not rewritten.
                if (cb.recipeIdsJson != newJson) {
                    db.cookbookDao().upsert(cb.copy(recipeIdsJson = newJson, needsSync = false))
                }
            } }
        }.onFailure { logSync("pull cookbook_recipes", it) }

        runCatching {
            val rows = remote.fetchMealPlanItems(userId)
            val ids = rows.map { it.id }
            db.withTransaction {
                val dirty = db.mealPlanDao().getDirty().map { it.id }.toSet()
                db.mealPlanDao().upsertAll(rows.filter { it.id !in dirty }.map { it.toMealPlanItem() })
                db.mealPlanDao().deleteNotInSafe(ids)
            }
        }.onFailure { logSync("pull meal_plan_items", it) }

        runCatching {
            val rows = remote.fetchGroceryItems(userId)
            val ids = rows.map { it.id }
            db.withTransaction {
                val dirty = db.groceryDao().getDirty().map { it.id }.toSet()
                db.groceryDao().upsertAll(rows.filter { it.id !in dirty }.map { it.toGroceryItem() })
                db.groceryDao().deleteNotInSafe(ids)
            }
        }.onFailure { logSync("pull grocery_items", it) }
    }

    /**
     * Per-entity fail-isolated push. Empty dirty lists short-circuit
     * inside each block.
     */
    suspend fun pushAll(userId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val dirty = db.recipeDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertRecipes(dirty.map { it.toSupabase(userId) })
                // Rows are marked clean only after the remote upsert returns, and only those still as
                // they were sent: a row edited meanwhile, or any row after a failure, stays dirty for
                // the next pushAll.
                db.withTransaction { db.recipeDao().markClean(db.recipeDao().getDirty().filter { it in dirty }.map { it.id }) }
            }
        }.onFailure { logSync("push recipes", it) }

        runCatching {
            val dirty = db.cookbookDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertCookbooks(dirty.map { it.toSupabase(userId) })
                // Joins are replaced after the cookbook rows are upserted. If any of them throws,
                // no cookbook in the batch is marked clean, and the whole batch is sent again next
                // time.
                dirty.forEach { cb ->
                    pushCookbookRecipesInternal(cb.id, cb.readRecipeIds(), userId)
                }
                db.withTransaction { db.cookbookDao().markClean(db.cookbookDao().getDirty().filter { it in dirty }.map { it.id }) }
            }
        }.onFailure { logSync("push cookbooks", it) }

        runCatching {
            val dirty = db.mealPlanDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertMealPlanItems(dirty.map { it.toSupabase(userId) })
                db.withTransaction { db.mealPlanDao().markClean(db.mealPlanDao().getDirty().filter { it in dirty }.map { it.id }) }
            }
        }.onFailure { logSync("push meal_plan_items", it) }

        runCatching {
            val dirty = db.groceryDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertGroceryItems(dirty.map { it.toSupabase(userId) })
                db.withTransaction { db.groceryDao().markClean(db.groceryDao().getDirty().filter { it in dirty }.map { it.id }) }
            }
        }.onFailure { logSync("push grocery_items", it) }
    }

    // ── Per-entity push ──────────────────────────────────────────────────────

    suspend fun pushRecipe(recipe: Recipe, userId: String): Unit = withContext(Dispatchers.IO) {
        // Unlike pushAll, a remote failure here propagates to the caller, and the row stays dirty,
        // as it does when it was edited meanwhile.
        remote.upsertRecipes(listOf(recipe.toSupabase(userId)))
        db.withTransaction { db.recipeDao().markClean(db.recipeDao().getDirty().filter { it == recipe }.map { it.id }) }
    }

    suspend fun pushCookbook(cookbook: Cookbook, userId: String): Unit = withContext(Dispatchers.IO) {
        remote.upsertCookbooks(listOf(cookbook.toSupabase(userId)))
        db.withTransaction { db.cookbookDao().markClean(db.cookbookDao().getDirty().filter { it == cookbook }.map { it.id }) }
    }

    suspend fun pushCookbookRecipes(
        cookbookId: String,
        recipeIds: List<String>,
        userId: String,
    ): Unit = withContext(Dispatchers.IO) {
        pushCookbookRecipesInternal(cookbookId, recipeIds, userId)
    }

    private suspend fun pushCookbookRecipesInternal(
        cookbookId: String,
        recipeIds: List<String>,
        userId: String,
    ) {
        // Diff-free strategy: delete all joins for the cookbook, reinsert.
        remote.deleteCookbookRecipesFor(cookbookId, userId)
        // The delete above always runs. An empty list therefore clears every remote join for this
        // cookbook.
        if (recipeIds.isEmpty()) return
        remote.upsertCookbookRecipes(recipeIds.map { SupabaseCookbookRecipe(cookbookId, it) })
    }

    suspend fun pushMealPlanItem(item: MealPlanItem, userId: String): Unit =
        withContext(Dispatchers.IO) {
            remote.upsertMealPlanItems(listOf(item.toSupabase(userId)))
            db.withTransaction { db.mealPlanDao().markClean(db.mealPlanDao().getDirty().filter { it == item }.map { it.id }) }
        }

    suspend fun pushGroceryItems(items: List<GroceryItem>, userId: String): Unit =
        withContext(Dispatchers.IO) {
            // The list is sent as given, even when it is empty.
            remote.upsertGroceryItems(items.map { it.toSupabase(userId) })
            db.withTransaction { db.groceryDao().markClean(db.groceryDao().getDirty().filter { it in items }.map { it.id }) }
        }

    // ── Deletes ──────────────────────────────────────────────────────────────

    suspend fun deleteRecipe(recipeId: String, userId: String): Unit =
        withContext(Dispatchers.IO) {
            // A remote delete failure is only logged. The local row is removed either way.
            runCatching { remote.deleteRecipe(recipeId, userId) }
                .onFailure { logSync("delete recipe $recipeId", it) }
            db.recipeDao().deleteByIds(listOf(recipeId))
        }

    suspend fun deleteCookbook(cookbookId: String, userId: String): Unit =
        withContext(Dispatchers.IO) {
            runCatching { remote.deleteCookbook(cookbookId, userId) }
                .onFailure { logSync("delete cookbook $cookbookId", it) }
            db.cookbookDao().deleteByIds(listOf(cookbookId))
        }

    suspend fun deleteMealPlanItem(id: String, userId: String): Unit =
        withContext(Dispatchers.IO) {
            runCatching { remote.deleteMealPlanItem(id, userId) }
                .onFailure { logSync("delete meal_plan_item $id", it) }
            db.mealPlanDao().deleteByIds(listOf(id))
        }

    suspend fun deleteGroceryItems(ids: List<String>, userId: String): Unit =
        withContext(Dispatchers.IO) {
            // Without the remote delete, the next pull would bring the items back.
            runCatching { remote.deleteGroceryItems(ids, userId) }
                .onFailure { logSync("delete grocery_items $ids", it) }
            db.groceryDao().deleteByIds(ids)
        }

    // ── Private ──────────────────────────────────────────────────────────────

    private fun Cookbook.readRecipeIds(): List<String> {
        val raw = recipeIdsJson ?: return emptyList()
        // Malformed JSON reads as an empty list, the same as a null column.
        return runCatching {
            json.parseToJsonElement(raw).jsonArray.map { it.jsonPrimitive.content }
        }.getOrDefault(emptyList())
    }

    private fun logSync(stage: String, t: Throwable) {
        // Only the throwable's message is printed, not its stack trace.
        System.err.println("[SyncEngine] $stage failed: ${t.message}")
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
}

// Removes local rows whose ids are not in [ids], keeping dirty (not yet pushed) rows.
internal suspend fun RecipeDao.deleteNotInSafe(ids: List<String>) {
    // Dirty ids are read before any delete, so rows not yet pushed survive even when absent from
    // [ids].
    val dirty = getDirty().map { it.id }.toSet()
    if (ids.isNotEmpty()) {
        val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
        // deleteByIds is never called with an empty list.
        if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
    } else {
        // An empty [ids] removes every clean row, one deleteByIds call per row.
        getAllList().forEach { if (it.id !in dirty) deleteByIds(listOf(it.id)) }
    }
}

/**
 * Same rule as the recipe version: clean rows missing from [ids] go, dirty rows stay.
 */
internal suspend fun CookbookDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    if (ids.isNotEmpty()) {
        val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
        if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
    } else {
        getAllList().forEach { if (it.id !in dirty) deleteByIds(listOf(it.id)) }
    }
}

internal suspend fun MealPlanDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    if (ids.isNotEmpty()) {
        val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
        if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
    } else {
        getAllList().forEach { if (it.id !in dirty) deleteByIds(listOf(it.id)) }
    }
}

internal suspend fun GroceryDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    if (ids.isNotEmpty()) {
        val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
        if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
    } else {
        getAllList().forEach { if (it.id !in dirty) deleteByIds(listOf(it.id)) }
    }
}
