/*
 * Builds a cookbook with a random UUID id and the given title, upserts its dirty-marked copy, then
 * enqueues a sync push.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty

import java.util.UUID

internal suspend fun RecipeListViewModel.saveNewCookbook(title: String) {
        val cookbook = Cookbook(
            id      = UUID.randomUUID().toString(),
            title   = title,
        )
        cookbookDao.upsert(cookbook.markDirty())
        AppSyncScheduler.enqueuePush()
    }
