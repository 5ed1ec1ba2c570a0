package com.example.pullit.service

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Carries public-import recipe ids to whoever collects [pendingRecipeId].
 *
 * Events use a `replay = 1` SharedFlow so an id emitted before anyone is
 * collecting is still delivered to the first collector.
 */
object PublicImportDispatcher {
    /**
     * With extraBufferCapacity 8, tryEmit returns false only once slow collectors leave 8 events
     * unread beyond the replayed one.
     */
    private val _pendingRecipeId = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 8
    )
    val pendingRecipeId: SharedFlow<String> = _pendingRecipeId.asSharedFlow()

    /** Publish a new public-import recipe id. Safe to call from any thread. */
    fun emit(recipeId: String): Boolean = _pendingRecipeId.tryEmit(recipeId)

    /** Drop the replayed event once it has been handled. */
    fun clearReplay() {
        // Only late collectors are affected; events already buffered for active collectors remain.
        _pendingRecipeId.resetReplayCache()
    }
}
