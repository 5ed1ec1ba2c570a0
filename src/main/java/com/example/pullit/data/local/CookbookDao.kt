/*
 * Room access for the cookbooks table. getAll streams the name-sorted list and re-emits on table
 * changes, while getAllList reads it once. getDirty fetches rows with the dirty flag set, and
 * markClean clears the flag by id. deleteNotIn keeps only the listed ids.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.example.pullit.data.model.Cookbook
import kotlinx.coroutines.flow.Flow

@Dao
interface CookbookDao {
    @Query("SELECT * FROM cookbooks ORDER BY name")
    fun getAll(): Flow<List<Cookbook>>

    @Query("SELECT * FROM cookbooks ORDER BY name")
    suspend fun getAllList(): List<Cookbook>

    @Query("SELECT * FROM cookbooks WHERE id = :id")
    suspend fun getById(id: String): Cookbook?

    @Query("SELECT * FROM cookbooks WHERE dirty = 1")
    suspend fun getDirty(): List<Cookbook>

    /**
     * Inserts a new id, or replaces the stored row when the primary key already exists.
     */
    @Upsert
    suspend fun upsert(cookbook: Cookbook)

    @Upsert
    suspend fun upsertAll(cookbooks: List<Cookbook>)

    @Delete
    suspend fun delete(cookbook: Cookbook)

    @Query("DELETE FROM cookbooks WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM cookbooks WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * An empty ids list becomes NOT IN (), which is true for every row, so it empties the table.
     */
    @Query("DELETE FROM cookbooks WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)

    @Query("UPDATE cookbooks SET dirty = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)
}
