/*
 * A click action that toggles a recipe's membership in one cookbook through the view model. It
 * removes the recipe if it is already there and adds it otherwise.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe
import com.example.pullit.viewmodel.RecipeListViewModel

internal class CookbookRecipeToggle(
    private val isInCookbook: Boolean,
    private val viewModel: RecipeListViewModel,
    private val recipe: Recipe,
    private val cookbookId: String
) : () -> Unit {
    override fun invoke() {
        // Membership comes from the flag given at construction. It is not asked of the view model
        // at click time.
        if (isInCookbook) {
            viewModel.removeRecipeFromCookbook(recipe.id, cookbookId)
        } else {
            viewModel.addRecipeToCookbook(recipe.id, cookbookId)
        }
    }
}
