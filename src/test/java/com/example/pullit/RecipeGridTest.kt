/*
 * Exercises the All Recipes grid on a tall screen, so every card is laid out at once. The tests
 * cover favouriting, background generation cards, search, sorting, filters, and multi-select to a
 * cookbook or to delete. Orders are compared with expectGrid, which polls shownTitles and then
 * asserts once on timeout so a failure prints both lists. shownTitles looks up each title in
 * allTitles, takes its first node's bounds and sorts them top first, then left. chip picks
 * selectable filter chips by their Selected key, and waitMerged polls the merged tree, where a
 * card's texts and icons sit on one node.
 */
package com.example.pullit

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.pullit.AppTestSupport.recipe
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.sync.markDirty
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.ImportKind
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The All Recipes tab (J7, J8, J9) on a tall screen, so the whole grid is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class RecipeGridTest {
    /**
     * Declared before the rule, so prepare() runs before MainActivity starts.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val s = EnglishStrings

    /** J7: a saved recipe with its cover, a generation card that becomes its recipe, opening both, the heart. */
    @Test fun gridShowsRecipesAndGenerationCardsOpensThemAndFavourites() {
        // The cover url points at an image path on the test server.
        AppTestSupport.save(recipe("Tomato Soup").copy(imageUrl = "${TestServer.url}/api/images/tomato-cover.png"))
        AppTestSupport.signUpNewUser()
        waitMerged(hasContentDescription("Tomato Soup"))
        // hasAnyAncestor confines the heart to the Tomato Soup card.
        compose.onNode(hasContentDescription("Favorite") and hasAnyAncestor(hasText("Tomato Soup"))).performClick()
        waitMerged(hasContentDescription("Unfavorite") and hasAnyAncestor(hasText("Tomato Soup")))
        // Favouriting must both change the icon's description to Unfavorite and set the stored
        // flag on the only recipe.
        assertEquals(true, runBlocking { AppTestSupport.db.recipeDao().getAllList() }.single().favorited)

        // Starts a text import directly through BackgroundGenerationState, without the import
        // screen; the grid must then show its card.
        BackgroundGenerationState.startImport(
            ImportKind.TEXT, "Garlic Bread\nIngredients\n- Bread 1\n- Garlic 2\nSteps\n1. Toast the bread with garlic.",
        )
        // A single merged node must hold both the title and the tap-to-view text; generation gets
        // 30 seconds.
        waitMerged(hasText("Garlic Bread") and hasText(s.tapToViewRecipe), 30_000)
        compose.onNode(hasText("Garlic Bread") and hasText(s.tapToViewRecipe)).performClick()
        compose.waitForText(s.startCooking)
        compose.onNodeWithText("Garlic Bread").assertExists()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // The tapped card is gone; the saved recipe stays in the grid and opens its detail.
        compose.waitUntil(20_000) {
            // After back, exactly one Garlic Bread node (the saved recipe's card) and no Start
            // cooking text must remain.
            compose.onAllNodes(hasText("Garlic Bread")).fetchSemanticsNodes().size == 1 &&
                compose.onAllNodes(hasText(s.startCooking)).fetchSemanticsNodes().isEmpty()
        }
        compose.onNode(hasText(s.tapToViewRecipe) and hasText("Garlic Bread")).assertDoesNotExist()
        compose.onNodeWithText("Garlic Bread").performClick()
        compose.waitForText(s.startCooking)
    }

    /** J8: search, the three sort orders, favourites only, each filter with its chip, clear all. */
    @Test fun searchSortFavouritesAndFiltersNarrowTheGrid() {
        // The addedAt values are offsets from now: Apple Pie is oldest at −3000 ms and beef stew
        // newest at −1000 ms.
        val now = System.currentTimeMillis()
        // Builds the labelsJson a recipe stores for its tags.
        fun labels(vararg tags: String) = Json.encodeToString(RecipeLabels.serializer(), RecipeLabels(tags = tags.toList()))
        AppTestSupport.save(
            recipe("Apple Pie", cookTime = "1 hour 20 min", calories = "650 kcal", labelsJson = labels("Dessert"), addedAt = now - 3000),
            recipe("Carrot Salad", cookTime = "15 min", calories = "200 kcal", labelsJson = labels("Quick", "Dinner"), addedAt = now - 2000)
                .copy(favorited = true),
            recipe("beef stew", cookTime = "45 min", calories = "800 kcal", labelsJson = labels("Dinner"), addedAt = now - 1000),
        )
        AppTestSupport.signUpNewUser()
        // The default order is newest first: beef stew, then Carrot Salad, then Apple Pie.
        expectGrid("beef stew", "Carrot Salad", "Apple Pie")
        sortBy(s.sortOldest)
        expectGrid("Apple Pie", "Carrot Salad", "beef stew")
        sortBy(s.sortName)
        // The name sort ignores case, so the lowercase "beef stew" falls between "Apple Pie" and
        // "Carrot Salad".
        expectGrid("Apple Pie", "beef stew", "Carrot Salad")

        // The search ignores case, so "STEW" finds only beef stew; clearing the text brings all
        // three back.
        compose.onNode(hasSetTextAction()).performTextInput("STEW")
        expectGrid("beef stew")
        compose.onNode(hasSetTextAction()).performTextClearance()
        expectGrid("Apple Pie", "beef stew", "Carrot Salad")

        compose.onNode(chip(s.myFavorites)).performClick()
        // Only Carrot Salad was saved with favorited set.
        expectGrid("Carrot Salad")
        compose.onNode(chip(s.myRecipes)).performClick()
        expectGrid("Apple Pie", "beef stew", "Carrot Salad")

        compose.onNodeWithContentDescription("Cook Time / Calories / Tags").performClick()
        // Under 60 minutes keeps 45 min and 15 min but drops 1 hour 20 min. Under 500 kcal then
        // also drops the 800 kcal stew, leaving Carrot Salad at 200 kcal.
        compose.onNode(chip(s.filter.timeUnder60)).performClick()
        expectGrid("beef stew", "Carrot Salad")
        compose.onNode(chip(s.filter.calUnder500)).performClick()
        expectGrid("Carrot Salad")
        // Each active filter shows a tag whose clear button is described as "Clear" plus the
        // filter's label.
        compose.onNodeWithContentDescription("Clear ${s.filter.timeUnder60}").assertExists()
        compose.onNodeWithContentDescription("Clear ${s.filter.calUnder500}").assertExists()
        // Index 0 is taken because the clear-all text can appear on more than one node.
        compose.onAllNodes(hasText(s.filter.clearAll))[0].performClick()
        expectGrid("Apple Pie", "beef stew", "Carrot Salad")
        compose.onNodeWithContentDescription("Clear ${s.filter.timeUnder60}").assertDoesNotExist()

        // The Dessert tag chip keeps only Apple Pie, and its own clear button restores all three.
        compose.onNode(chip("Dessert")).performClick()
        expectGrid("Apple Pie")
        compose.onNodeWithContentDescription("Clear Dessert").performClick()
        expectGrid("Apple Pie", "beef stew", "Carrot Salad")
    }

    /** J9: long press selects, add the selection to a cookbook, delete a selection after confirming. */
    @Test fun multiSelectAddsToCookbookAndDeletes() {
        // The addedAt values make Toast the newest, so it is first in the default order.
        AppTestSupport.save(recipe("Pasta", addedAt = 1000), recipe("Risotto", addedAt = 2000), recipe("Toast", addedAt = 3000))
        // The cookbook exists before sign-up, so the cookbook picker lists it.
        runBlocking { AppTestSupport.db.cookbookDao().upsert(Cookbook(id = "weeknight", title = "Weeknight").markDirty()) }
        AppTestSupport.signUpNewUser()
        compose.waitForText("Toast")
        // A long press starts selection with Pasta, and a plain click then adds Risotto.
        compose.onNodeWithText("Pasta").performTouchInput { longClick() }
        compose.waitForText(s.selection.selectedCount(1))
        compose.onNodeWithText("Risotto").performClick()
        compose.waitForText(s.selection.selectedCount(2))
        compose.onNode(hasText(s.addToCookbook) and hasClickAction()).performClick()
        compose.waitForText("Weeknight")
        compose.onNodeWithText("Weeknight").performClick()
        // Choosing the cookbook ends selection, so the count text goes away.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(s.selection.selectedCount(2))).fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText("Toast").performTouchInput { longClick() }
        compose.waitForText(s.selection.selectedCount(1))
        compose.onNode(hasText(s.selection.deleteSelected) and hasClickAction()).performClick()
        compose.waitForText(s.selection.confirmDeleteMessage(1))
        compose.onNodeWithText(s.delete).performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Toast")).fetchSemanticsNodes().isEmpty() }
        // Newest first after the delete: Risotto (2000) before Pasta (1000).
        expectGrid("Risotto", "Pasta")

        compose.onNodeWithText(s.tabCookbooks).performClick()
        // The cookbook shows the two recipes added to it.
        compose.waitForText("2 ${s.recipesUnit}")
    }

    /**
     * shownTitles only looks for these titles, so every title a test expects in the grid must be
     * listed here.
     */
    private val allTitles = listOf("Apple Pie", "beef stew", "Carrot Salad", "Pasta", "Risotto", "Toast")

    /** The recipe cards shown, in reading order (rows top to bottom, then left to right). */
    private fun shownTitles(): List<String> = allTitles.mapNotNull { title ->
        compose.onAllNodes(hasText(title)).fetchSemanticsNodes().firstOrNull()?.let { title to it.boundsInRoot }
    }.sortedWith(compareBy({ it.second.top }, { it.second.left })).map { it.first }

    private fun expectGrid(vararg titles: String) {
        try {
            compose.waitUntil(20_000) { shownTitles() == titles.toList() }
        } catch (e: ComposeTimeoutException) {
            // On timeout, the poll is repeated once as an assertion, so the report shows the
            // expected and actual orders instead of only a timeout.
            assertEquals(titles.toList(), shownTitles())
        }
    }

    private fun sortBy(label: String) {
        // The sort menu opens from its icon, and its option is tapped once it shows.
        compose.onNodeWithContentDescription(s.filter.sortBy).performClick()
        compose.waitForText(label)
        compose.onNodeWithText(label).performClick()
    }

    /** A selectable filter chip (panel rows, tag chips, the favourites switch), not an active-filter tag. */
    private fun chip(label: String) = hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)

    /** Waits for a node of the merged tree (a clickable card or row with all its texts). */
    private fun waitMerged(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}
