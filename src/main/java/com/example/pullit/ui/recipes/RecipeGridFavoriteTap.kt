/*
 * Binds a recipe to the favorite callback; invoking it passes the whole Recipe object.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe

internal class RecipeGridFavoriteTap(
    private val onFavoriteTap: (Recipe) -> Unit,
    private val recipe: Recipe
) : () -> Unit {
    override fun invoke(): Unit =
        onFavoriteTap(recipe)
}
