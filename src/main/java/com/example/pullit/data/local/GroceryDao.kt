/*
 * Room access for grocery_items. It offers a live Flow of the sorted list, a one-shot snapshot,
 * and lookup by id. It can select rows flagged dirty and clear that flag by id. Deletion works by
 * item, id, id set, complement of an id set, checked state, or the whole table.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.example.pullit.data.model.GroceryItem
import kotlinx.coroutines.flow.Flow

@Dao
interface GroceryDao {
    /**
     * Ascending checked puts unchecked rows (0) before checked ones (1), then groups by section
     * and sorts by ingredient. For example, an unchecked "Dairy/milk" precedes a checked
     * "Bakery/bread".
     */
    @Query("SELECT * FROM grocery_items ORDER BY checked, section, ingredient")
    fun getAll(): Flow<List<GroceryItem>>

    @Query("SELECT * FROM grocery_items ORDER BY checked, section, ingredient")
    suspend fun getAllList(): List<GroceryItem>

    @Query("SELECT * FROM grocery_items WHERE id = :id")
    suspend fun getById(id: String): GroceryItem?

    @Query("SELECT * FROM grocery_items WHERE dirty = 1")
    suspend fun getDirty(): List<GroceryItem>

    @Upsert
    suspend fun upsert(item: GroceryItem)

    @Upsert
    suspend fun upsertAll(items: List<GroceryItem>)

    @Delete
    suspend fun delete(item: GroceryItem)

    /**
     * Removes only ticked items, whereas deleteAll below clears every row.
     */
    @Query("DELETE FROM grocery_items WHERE checked = 1")
    suspend fun deleteChecked()

    @Query("DELETE FROM grocery_items")
    suspend fun deleteAll()

    @Query("DELETE FROM grocery_items WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM grocery_items WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("DELETE FROM grocery_items WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)

    @Query("UPDATE grocery_items SET dirty = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)
}
