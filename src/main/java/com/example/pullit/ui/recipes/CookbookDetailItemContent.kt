package com.example.pullit.ui.recipes

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.example.pullit.ui.navigation.Screen

internal class CookbookDetailItemContent(
    private val items: List<Any?>,
    private val navController: NavController
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope,
        index: Int
    ) {
        // Any item that is not a Recipe throws ClassCastException here.
        val recipe = items[index] as com.example.pullit.data.model.Recipe
        // Cards in this grid are never selectable: long press is off and selection stays false.
        RecipeCardView(
            recipe = recipe,
            onClick = { navController.navigate(Screen.RecipeDetail.createRoute(recipe.id)) },
            onLongClick = null,
            isSelected = false
        )
    }
}
