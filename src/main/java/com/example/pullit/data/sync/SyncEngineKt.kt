package com.example.pullit.data.sync

import com.example.pullit.data.local.CookbookDao
import com.example.pullit.data.local.GroceryDao
import com.example.pullit.data.local.MealPlanDao
import com.example.pullit.data.local.RecipeDao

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
