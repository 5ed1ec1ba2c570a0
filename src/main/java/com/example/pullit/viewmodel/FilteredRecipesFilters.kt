/*
 * Packs the recipe list, search query, sort order, health mode and favorites flag into one
 * BaseFilters value, unchanged.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

/**
 * Arguments pass straight through in the same order; healthMode may be null.
 */
internal suspend fun filteredRecipesFilters(
            recipes: List<Recipe>,
            query: String,
            order: SortOrder,
            healthMode: String?,
            favoritesOnly: Boolean,
        ): RecipeListViewModel.BaseFilters =
            RecipeListViewModel.BaseFilters(recipes, query, order, healthMode, favoritesOnly)
