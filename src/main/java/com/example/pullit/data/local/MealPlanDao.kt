/*
 * Room access for the meal_plan table. Reads come as a live Flow or a one-shot list, by id, or as
 * rows whose dirty flag is set. existsByRecipeId answers whether any plan entry references a
 * recipe, with EXISTS giving 0 or 1 mapped to Boolean. Writes cover upserts, several deletion
 * forms and clearing the dirty flag.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.example.pullit.data.model.MealPlanItem
import kotlinx.coroutines.flow.Flow

@Dao
interface MealPlanDao {
    /**
     * Without ORDER BY, row order is unspecified, so callers must not depend on it.
     */
    @Query("SELECT * FROM meal_plan")
    fun getAll(): Flow<List<MealPlanItem>>

    @Query("SELECT * FROM meal_plan")
    suspend fun getAllList(): List<MealPlanItem>

    @Query("SELECT * FROM meal_plan WHERE id = :id")
    suspend fun getById(id: String): MealPlanItem?

    @Query("SELECT EXISTS(SELECT 1 FROM meal_plan WHERE recipeId = :recipeId)")
    suspend fun existsByRecipeId(recipeId: String): Boolean

    @Query("SELECT * FROM meal_plan WHERE dirty = 1")
    suspend fun getDirty(): List<MealPlanItem>

    @Upsert
    suspend fun upsert(item: MealPlanItem)

    @Upsert
    suspend fun upsertAll(items: List<MealPlanItem>)

    @Delete
    suspend fun delete(item: MealPlanItem)

    @Query("DELETE FROM meal_plan WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM meal_plan WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * An empty ids list yields NOT IN (), which deletes every planned item.
     */
    @Query("DELETE FROM meal_plan WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)

    @Query("DELETE FROM meal_plan")
    suspend fun deleteAll()

    /**
     * Only resets the flag, and ids absent from the table are ignored.
     */
    @Query("UPDATE meal_plan SET dirty = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)
}
