/*
 * Waits five seconds, then clears the pending undo cookbook value.
 */
package com.example.pullit.viewmodel

import kotlinx.coroutines.delay

internal suspend fun RecipeListViewModel.clearUndoCookbookAfterDelay() {
        delay(5000L)
        _undoCookbook.value = null
    }
