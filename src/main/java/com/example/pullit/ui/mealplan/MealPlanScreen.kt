/*
 * Shows the meal plan from MealPlanViewModel's state flows: the plan items, all recipes, whether
 * grocery generation is running, and its last error. With no items it shows an empty state.
 * Otherwise it shows a lazy list of plan cards followed by a generate button. The keys, content
 * types and card content all come from the WeeklyPlan helper objects, which are built from the
 * current items and recipes. Servings changes and removals go straight to the view model by method
 * reference. Navigation to the grocery list after generating is handed to the view model as a
 * callback.
 */
package com.example.pullit.ui.mealplan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.MealPlanViewModel

/**
 * Meal Plan tab: the planned recipes with their servings (swipe a card away to remove it), an
 * empty state that leads to the recipe list, clearing the plan, generating the grocery list, and
 * the ways to the grocery list and to AI recommend.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MealPlanScreen(
    navController: NavController,
    model: MealPlanViewModel = viewModel()
) {
    // Each flow is collected separately, so a change in any one of them recomposes the screen with
    // the latest values of all four.
    val strings = LocalStrings.current
    val mealPlanItems by model.mealPlanItems.collectAsState()
    val recipes by model.recipes.collectAsState()
    val isGenerating by model.isGeneratingGroceryList.collectAsState()
    val generateError by model.generateError.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.mealPlanTitle, fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { navController.navigate(Screen.AiRecommend.route) }) {
                        Icon(Icons.Outlined.AutoAwesome, contentDescription = strings.mealPlanAiRecommend)
                    }
                    IconButton(onClick = { navController.navigate(Screen.GroceryList.route) }) {
                        Icon(Icons.Outlined.ShoppingCart, contentDescription = strings.groceryListTitle)
                    }
                    if (mealPlanItems.isNotEmpty()) {
                        TextButton(onClick = { model.clearMealPlan() }) {
                            Text(strings.mealPlanClear, color = error)
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        if (mealPlanItems.isEmpty()) {
            MealPlanEmptyState(
                strings = strings,
                modifier = Modifier.padding(paddingValues),
                onAddRecipes = {
                    // The recipe list is a tab, so it is reached the way the tab bar reaches it.
                    navController.navigate(Screen.Recipes.route) {
                        // Pops back to the graph's start destination while saving the state of the
                        // popped screens, so the back stack does not grow with each switch.
                        // launchSingleTop avoids a second copy of the recipe list, and
                        // restoreState brings back its saved state.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            )
        } else {
            LazyColumn(
                modifier = Modifier.padding(paddingValues).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The index-based forms of items(mealPlanItems, key = { it.id }).
                val keyOf = WeeklyPlanItemKey({ (it as MealPlanItem).id }, mealPlanItems)
                // Rebuilt whenever the list content runs again, so each card reads the current
                // items and recipes and reports removals and servings changes to the view model.
                val planItemContent = WeeklyPlanItemContent(
                    items = mealPlanItems,
                    recipes = recipes,
                    onRemoveItem = model::removeFromMealPlan,
                    strings = strings,
                    onUpdateServings = model::updateServings
                )
                // A null key falls back to the index itself. Real ids let a card keep its state
                // when items before it are removed.
                items(
                    count = mealPlanItems.size,
                    key = { index -> keyOf(index) ?: index },
                    contentType = WeeklyPlanItemContentType(WeeklyPlanDefaultContentType, mealPlanItems)
                ) { index ->
                    // Called directly rather than passed as the item lambda: the class's compiled
                    // invoke does not match the erased composable function interface.
                    planItemContent(this, index)
                }
                // A fixed key keeps the button's slot stable however the plan items above it
                // change.
                item(key = "generate_grocery") {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Button(
                            onClick = {
                                model.generateGroceryList {
                                    navController.navigate(Screen.GroceryList.route)
                                }
                            },
                            enabled = !isGenerating,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = primary)
                        ) {
                            // The spinner takes the cart icon's place, and the spacer keeps the
                            // label in the same spot in both states.
                            if (isGenerating) {
                                IOSActivityIndicator(color = Color.White, indicatorSize = 18.dp)
                                Spacer(Modifier.width(8.dp))
                            } else {
                                Icon(Icons.Outlined.ShoppingCart, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                            }
                            Text(strings.mealPlanGenerateGrocery, fontWeight = FontWeight.SemiBold)
                        }
                        // Whatever the error is, the same message is shown under the button for as
                        // long as generateError stays non-null.
                        if (generateError != null) {
                            Text(
                                strings.aiIngredientError,
                                color = error,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(top = 8.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centred in the space the Scaffold leaves; the padding passed in keeps it clear of the top bar.
 */
@Composable
private fun MealPlanEmptyState(strings: AppStrings, modifier: Modifier, onAddRecipes: () -> Unit) {
    Box(modifier = modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Outlined.CalendarMonth,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = textTertiary
            )
            Spacer(Modifier.height(12.dp))
            Text(strings.mealPlanEmptyTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                strings.mealPlanEmptySubtitle,
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(20.dp))
            Button(
                onClick = onAddRecipes,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) {
                Text(strings.mealPlanAddRecipes, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The inside of one plan card: the recipe's cover and title, and a servings stepper that never
 * goes below one. A plan item whose recipe is missing shows a placeholder cover and no title.
 */
@Composable
internal fun WeeklyPlanServingsContent(
    recipe: Recipe?,
    item: MealPlanItem,
    strings: AppStrings,
    onUpdateServings: (MealPlanItem, Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover image path is preferred over the image URL. When both are null, or the recipe
        // is missing, a placeholder tinted with a faded primary colour is shown.
        val cover = recipe?.coverImagePath ?: recipe?.imageUrl
        val coverModifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp))
        if (cover != null) {
            RemoteImage(
                url = cover,
                contentDescription = recipe?.title,
                modifier = coverModifier,
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                coverModifier.background(primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Restaurant, contentDescription = null, tint = primary)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                recipe?.title.orEmpty(),
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The singular unit is used only for exactly one serving. Three servings read "3" with
            // the plural unit, and so would zero.
            Text(
                "${item.servings} ${if (item.servings == 1) strings.mealPlanServingUnit else strings.mealPlanServingsUnit}",
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Disabled at one serving, so this button can take 2 down to 1 but never lower.
        IconButton(
            onClick = { onUpdateServings(item, item.servings - 1) },
            enabled = item.servings > 1,
            modifier = Modifier.testTag("mealPlanServingsMinus")
        ) {
            Icon(Icons.Filled.Remove, contentDescription = null)
        }
        Text(item.servings.toString(), fontWeight = FontWeight.SemiBold)
        // The plus button has no upper limit; each tap asks for one serving more than the item
        // currently shows.
        IconButton(
            onClick = { onUpdateServings(item, item.servings + 1) },
            modifier = Modifier.testTag("mealPlanServingsPlus")
        ) {
            Icon(Icons.Filled.Add, contentDescription = null)
        }
    }
}
