/*
 * Room access for the recipes table, newest first by dateAdded. It provides live Flows of all
 * recipes and of favourites, a one-shot list, lookup by id and a row count. Dirty rows can be
 * listed and reset with markClean. Deletion works by entity, id, id set, or everything outside an
 * id set.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow

@Dao
interface RecipeDao {
    /**
     * DESC on dateAdded puts the recipe with the larger dateAdded value first.
     */
    @Query("SELECT * FROM recipes ORDER BY dateAdded DESC")
    fun getAll(): Flow<List<Recipe>>

    @Query("SELECT * FROM recipes ORDER BY dateAdded DESC")
    suspend fun getAllList(): List<Recipe>

    @Query("SELECT * FROM recipes WHERE id = :id")
    suspend fun getById(id: String): Recipe?

    @Query("SELECT * FROM recipes WHERE dirty = 1")
    suspend fun getDirty(): List<Recipe>

    @Query("UPDATE recipes SET dirty = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)

    /**
     * Keeps the newest-first order but only rows whose isFav is 1, and re-emits whenever recipes
     * changes.
     */
    @Query("SELECT * FROM recipes WHERE isFav = 1 ORDER BY dateAdded DESC")
    fun getFavorites(): Flow<List<Recipe>>

    @Query("SELECT COUNT(*) FROM recipes")
    suspend fun count(): Int

    @Upsert
    suspend fun upsert(recipe: Recipe)

    @Upsert
    suspend fun upsertAll(recipes: List<Recipe>)

    @Delete
    suspend fun delete(recipe: Recipe)

    @Query("DELETE FROM recipes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM recipes WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * An empty ids list expands to NOT IN (), removing every recipe.
     */
    @Query("DELETE FROM recipes WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)
}
