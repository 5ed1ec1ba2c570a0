/*
 * Renders one row of a lazy weekly plan list by index. It looks up the plan item and its recipe,
 * then shows a card inside a swipe-to-dismiss box. The servings display inside the card is handed
 * to WeeklyPlanServingsContent. Removal and servings changes go back through the callbacks given
 * at construction.
 */
package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings

internal class WeeklyPlanItemContent(
  private val items: List<MealPlanItem>,
  private val recipes: List<Recipe>,
  private val onRemoveItem: (MealPlanItem) -> Unit,
  private val strings: AppStrings,
  private val onUpdateServings: (MealPlanItem, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
      // The index must be within the bounds of items, or the lookup throws.
      val item = items[index]
      // The first recipe whose id matches is used; if none matches, recipe is null and is passed
      // on unchanged.
      val recipe = recipes.find { currentRecipe -> currentRecipe.id == item.recipeId }
      // Any swipe away from the settled position removes the item from the plan.
      val dismissState =
              rememberSwipeToDismissBoxState(
                      confirmValueChange = { value ->
                          if (value != SwipeToDismissBoxValue.Settled) {
                              onRemoveItem(item)
                              // Returning true lets the box move to the dismissed position.
                              true
                          } else {
                              // Returning false for Settled keeps the card where it is.
                              false
                          }
                      }
              )
      // The empty background means nothing is drawn behind the card while it is being swiped.
      SwipeToDismissBox(
              state = dismissState,
              backgroundContent = {}
      ) {
          Card(
                  modifier = Modifier.fillMaxWidth(),
                  shape = RoundedCornerShape(12.dp),
                  colors =
                          CardDefaults.cardColors(
                                  containerColor = MaterialTheme.colorScheme.surface
                          )
          ) {
              WeeklyPlanServingsContent(
                      recipe = recipe,
                      item = item,
                      strings = strings,
                      onUpdateServings = onUpdateServings
              )
          }
      }
  }
}
