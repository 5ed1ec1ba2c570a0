/*
 * Shows one cookbook's recipes and lets the user change which recipes it holds. Both the grid and
 * the picker sheet read one RecipeListViewModel: its cookbooks and recipes flows are collected,
 * the cookbook is found by id, and recipeIdsOf supplies the member ids, which are resolved against
 * all recipes to build the grid. The picker lists every recipe, marks members from the same id set
 * and changes membership through a toggle; the view model's next emissions then recompose the
 * screen. Each key, span, content type and item content helper given to a lazy container receives
 * the same list that container indexes.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSModalBottomSheet
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.RecipeListViewModel

/**
 * One cookbook: its recipes in a grid (a tap opens the recipe) and the "manage recipes" sheet that
 * adds or removes any saved recipe.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CookbookDetailScreen(
    cookbookId: String,
    navController: NavController,
    viewModel: RecipeListViewModel = viewModel(),
) {
    val strings = LocalStrings.current
    val cookbooks by viewModel.cookbooks.collectAsState()
    val allRecipes by viewModel.recipes.collectAsState()
    // Null when no cookbook has this id, which includes an empty id from a missing route argument.
    // The screen then shows an empty title, no manage action and an empty state without a button.
    val cookbook = cookbooks.find { it.id == cookbookId }
    // Recomputed only when the cookbook value changes, not on every recomposition; a null cookbook
    // gives an empty list.
    val memberIds = remember(cookbook) { cookbook?.let { viewModel.recipeIdsOf(it) }.orEmpty() }
    // In the order they were added; ids of deleted recipes are skipped.
    val recipes = remember(memberIds, allRecipes) {
        // Indexing by id keeps this linear. With 3 member ids and 50 recipes, it is one pass over
        // 50 recipes plus 3 map lookups, not up to 150 comparisons.
        val byId = allRecipes.associateBy { it.id }
        memberIds.mapNotNull { byId[it] }
    }
    // Plain remember, so an open sheet closes if the screen is recreated.
    var showPicker by remember { mutableStateOf(false) }

    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = cookbook?.title.orEmpty(),
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.back)
                    }
                },
                actions = {
                    if (cookbook != null) {
                        // Managing needs the cookbook's id, so the action appears only when the
                        // cookbook was found.
                        TextButton(onClick = { showPicker = true }) {
                            Text(strings.manageRecipes, color = primary)
                        }
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Also reached when the cookbook exists but all of its member recipes were deleted,
            // since their ids are skipped above.
            if (recipes.isEmpty()) {
                EmptyState(strings.emptyCookbook, strings.addRecipesFromCollection) {
                    if (cookbook != null) {
                        Button(
                            onClick = { showPicker = true },
                            colors = ButtonDefaults.buttonColors(containerColor = primary),
                        ) { Text(strings.manageRecipes) }
                    }
                }
            } else {
                // Two fixed columns with 12 dp gaps; each item spans one column.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The key is the recipe id, so item state stays with its recipe when the list
                    // changes order or contents.
                    items(
                        count = recipes.size,
                        key = CookbookDetailKeyAt({ (it as Recipe).id }, recipes),
                        span = CookbookDetailSpanAt({ _, _ -> GridItemSpan(1) }, recipes),
                        contentType = CookbookDetailContentTypeAt(CookbookDetailNullContentType, recipes),
                    ) { index -> CookbookDetailItemContent(recipes, navController)(this, index) }
                }
            }
        }
    }

    // memberIds becomes a set so the sheet's per-row membership test is a hash lookup.
    if (showPicker && cookbook != null) {
        RecipePickerSheet(
            strings = strings,
            allRecipes = allRecipes,
            memberIds = memberIds.toSet(),
            viewModel = viewModel,
            cookbookId = cookbook.id,
            onDismiss = { showPicker = false },
        )
    }
}

/** Every saved recipe with a check mark when the cookbook holds it; a tap adds or removes it. */
@Composable
private fun RecipePickerSheet(
    strings: AppStrings,
    allRecipes: List<Recipe>,
    memberIds: Set<String>,
    viewModel: RecipeListViewModel,
    cookbookId: String,
    onDismiss: () -> Unit,
) {
    // The sheet is 85% of the screen height; a dismiss gesture and the Done button both run the
    // same onDismiss.
    IOSModalBottomSheet(onDismissRequest = onDismiss, heightFraction = 0.85f) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
        ) {
            Text(
                text = strings.manageRecipes,
                color = textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onDismiss) { Text(strings.done, color = primary) }
        }
        // Lists every saved recipe in the view model's order, not only the members.
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(
                count = allRecipes.size,
                key = CookbookRecipePickerKeyAt({ (it as Recipe).id }, allRecipes),
                contentType = CookbookRecipePickerContentTypeAt(CookbookRecipePickerNullContentType, allRecipes),
            ) { index ->
                val recipe = allRecipes[index]
                // Read from the set passed in by the detail screen. The check mark only flips once
                // the view model emits a changed cookbook and that screen recomposes with new
                // member ids.
                val isInCookbook = recipe.id in memberIds
                // Rebuilt whenever membership changes, since the toggle fixes it at construction.
                val toggle = remember(isInCookbook, recipe, cookbookId) {
                    CookbookRecipeToggle(isInCookbook, viewModel, recipe, cookbookId)
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = toggle)
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    RemoteImage(
                        url = recipeCoverUrl(recipe),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)),
                    )
                    Text(
                        text = recipe.title,
                        color = textPrimary,
                        fontSize = 16.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                    )
                    // Filled check for members and an empty circle otherwise; the content
                    // description states the same choice.
                    Icon(
                        imageVector = if (isInCookbook) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                        contentDescription = if (isInCookbook) "Selected" else "Not selected",
                        tint = if (isInCookbook) primary else textTertiary,
                    )
                }
            }
            // Space after the last row so it does not end flush against the sheet's bottom edge.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}
