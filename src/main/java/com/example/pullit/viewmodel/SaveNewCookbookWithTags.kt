/*
 * Builds a cookbook holding one recipe and optional tags, upserts its dirty-marked copy, then
 * enqueues a sync push.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty

import java.util.UUID

import kotlinx.serialization.encodeToString

internal suspend fun RecipeListViewModel.saveNewCookbookWithTags(title: String, recipeId: String, tags: List<String>) {
        val cookbook = Cookbook(
            id        = UUID.randomUUID().toString(),
            title     = title,
            recipeIdsJson = json.encodeToString(listOf(recipeId)),
            tagsJson  = if (tags.isNotEmpty()) json.encodeToString(tags) else null
        )
        cookbookDao.upsert(cookbook.markDirty())
        AppSyncScheduler.enqueuePush()
    }
