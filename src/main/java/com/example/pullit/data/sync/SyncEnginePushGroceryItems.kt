package com.example.pullit.data.sync

import com.example.pullit.data.model.GroceryItem

/** Pushes a batch of grocery items and marks them clean locally. */
suspend fun SyncEngine.pushGroceryItems(items: List<GroceryItem>, userId: String) {
    if (items.isEmpty()) return
    remote.upsertGroceryItems(items.map { it.toSupabase(userId) })
    // Runs only after the upsert returns, so a thrown upsert leaves items dirty.
    db.groceryDao().markClean(items.map { it.id })
}
