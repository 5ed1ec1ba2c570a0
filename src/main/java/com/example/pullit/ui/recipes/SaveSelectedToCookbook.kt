/*
 * Adds the view model's current selection to the given cookbook, passing only its id.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Cookbook
import com.example.pullit.viewmodel.RecipeListViewModel

internal suspend fun saveSelectedToCookbook(viewModel: RecipeListViewModel, cookbook: Cookbook) {
    viewModel.addSelectedToCookbook(cookbook.id)
}
