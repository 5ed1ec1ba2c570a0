/*
 * Binds a recipe to the tap callback; invoking it reports only the recipe's id.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe

internal class RecipeGridRecipeTap(
    private val onRecipeTap: (String) -> Unit,
    private val recipe: Recipe
) : () -> Unit {
    override fun invoke(): Unit =
        onRecipeTap(recipe.id)
}
