/*
 * Renders the recipe at a grid index as a RecipeCardView. Its tap, long-press and favorite
 * callbacks are each closed over that one recipe, so they report the tapped item.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.example.pullit.data.model.Recipe

/**
 * Item content for the saved-recipe grid. The favorite action is only offered
 * outside multi-select mode.
 */
internal class RecipeGridRecipeItem(
    private val items: List<Recipe>,
    private val onRecipeTap: (Recipe) -> Unit,
    private val onRecipeLongPress: (Recipe) -> Unit,
    private val isMultiSelectMode: Boolean,
    private val onFavoriteTap: (Recipe) -> Unit,
    private val selectedRecipeIds: Set<String>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items.
        val recipe = items[index]
        // isSelected needs both multi-select mode and the recipe id in selectedRecipeIds, so a
        // stale selection set shows nothing once the mode is off.
        RecipeCardView(
            recipe = recipe,
            onClick = { onRecipeTap(recipe) },
            onLongClick = { onRecipeLongPress(recipe) },
            onFavoritesClick = if (isMultiSelectMode) null else {
                { onFavoriteTap(recipe) }
            },
            isSelected = isMultiSelectMode && recipe.id in selectedRecipeIds,
            isMultiSelectMode = isMultiSelectMode
        )
    }
}
