/*
 * Binds a recipe to the long-press callback; invoking it passes only the recipe's id string.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe

internal class RecipeGridRecipeLongPress(
    private val onRecipeLongPress: (String) -> Unit,
    private val recipe: Recipe
) : () -> Unit {
    override fun invoke(): Unit =
        onRecipeLongPress(recipe.id)
}
