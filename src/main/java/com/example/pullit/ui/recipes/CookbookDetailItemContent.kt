/*
 * Draws the recipe at a grid index as a card. Clicking the card goes to that recipe's detail
 * screen, built from the recipe's id. Long-click is turned off, and the card is never shown as
 * selected.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.navigation.Screen

internal class CookbookDetailItemContent(
    private val items: List<Recipe>,
    private val navController: NavController
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // An index outside the list throws, so the grid's item count must match this list.
        val recipe = items[index]
        RecipeCardView(
            recipe = recipe,
            onClick = { navController.navigate(Screen.RecipeDetail.createRoute(recipe.id)) },
            onLongClick = null,
            isSelected = false
        )
    }
}
