/*
 * Tests grocery list generation from the meal plan, and the grocery screen's editing, grouping and
 * clearing. It works both through MainActivity and directly through MealPlanViewModel. plan saves
 * recipes and adds a dirty meal plan item for each before sign-up. The UI test then generates the
 * list from the Meal Plan tab and checks each action's effect on screen, and for moves and clears
 * also in the local database and after a pull. The second test reads the database after generation
 * to check merging, kept ids, dropped items and the parseFromRecipes reader.
 */
package com.example.pullit

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.mealplan.parseFromRecipes
import com.example.pullit.viewmodel.MealPlanViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class GroceryListTest {
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so AppTestSupport's database is read on every use instead of being captured at
     * construction.
     */
    private val db get() = AppTestSupport.db
    /**
     * Grocery rows keyed by name; if two rows share a name, the later one wins.
     */
    private fun groceries() = runBlocking { db.groceryDao().getAllList() }.associateBy { it.name }

    private fun plan(vararg recipes: Pair<String, List<Ingredient>>) = runBlocking {
        recipes.forEach { (title, ingredients) ->
            val recipe = AppTestSupport.recipe(title, ingredients = ingredients)
            AppTestSupport.save(recipe)
            // Each recipe gets its own meal plan item with a random id, flagged with markDirty.
            db.mealPlanDao().upsert(MealPlanItem(UUID.randomUUID().toString(), recipe.id).markDirty())
        }
    }

    /** Clicks the button on the same line as [text], right of it (rows whose buttons carry no label). */
    private fun ComposeTestRule.clickButtonBeside(text: String) {
        // Uses the unmerged tree so the label text is found as its own node, with its own bounds.
        val label = onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // Picks the first clickable node that starts at or right of the label's right edge and
        // overlaps it vertically. If several qualify, the order of fetchSemanticsNodes decides.
        val button = onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes().first {
            it.boundsInRoot.left >= label.right && it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top
        }
        // Matching on the semantics id targets exactly that node, which has no text or description
        // to match by.
        onNode(SemanticsMatcher("node ${button.id}") { it.id == button.id }, useUnmergedTree = true).performClick()
    }

    /**
     * Waits up to 20 seconds until no merged node shows the text.
     */
    private fun ComposeTestRule.waitGone(text: String) =
        waitUntil(20_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * Restricts the match to a dialog, so a screen button with the same label is not clicked
     * instead.
     */
    private fun ComposeTestRule.confirmInDialog(action: String) =
        onNode(hasText(action) and hasAnyAncestor(isDialog())).performClick()

    /**
     * J21: generate from the plan (a shared ingredient merged, with its source recipes), add an item (not an empty
     * one), check/uncheck, delete, categorize into collapsible groups, move to a group, clear bought, clear all.
     */
    @Test fun groceryListFromThePlanThroughCategoriesToClearAll() {
        // Tomato and tomato differ only in case, so they merge: amounts 2 and 3 become 2, 3. Four
        // to-do items remain: tomato, onion, milk and lettuce.
        plan(
            "Tomato Soup" to listOf(Ingredient("Tomato", "2"), Ingredient("Onion", "1"), Ingredient("Milk", "200 ml")),
            "Tomato Salad" to listOf(Ingredient("tomato", "3"), Ingredient("Lettuce", "1 head")),
        )
        AppTestSupport.signUpNewUser()
        compose.waitForText(EnglishStrings.tabMealPlan)
        compose.onNodeWithText(EnglishStrings.tabMealPlan).performClick()
        compose.waitForText(EnglishStrings.mealPlanGenerateGrocery)
        compose.onNodeWithText(EnglishStrings.mealPlanGenerateGrocery).performClick()
        compose.waitForText("2, 3")
        compose.waitForText("${EnglishStrings.grocerySectionTodo} (4)")
        // The button beside Tomato opens its source recipes, which list both recipe titles.
        compose.clickButtonBeside("Tomato")
        compose.waitForText(EnglishStrings.grocerySourceRecipe)
        compose.onNodeWithText("Tomato Soup").assertExists()
        compose.onNodeWithText("Tomato Salad").assertExists()

        // Add stays disabled for empty and whitespace-only input, so a blank item cannot be added.
        val addButton = compose.onNode(hasText(EnglishStrings.add) and hasClickAction())
        addButton.assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        addButton.assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Paper towels")
        addButton.assertIsEnabled().performClick()
        compose.waitForText("${EnglishStrings.grocerySectionTodo} (5)")
        compose.onNodeWithText("Paper towels").assertExists()

        // Tapping a row toggles checked. One tap moves Onion to done, a second moves it back, and
        // a third leaves it done for clear completed later.
        compose.onNodeWithText("Onion").performClick()
        compose.waitForText("${EnglishStrings.grocerySectionDone} (1)")
        compose.onNodeWithText("Onion").performClick()
        compose.waitGone("${EnglishStrings.grocerySectionDone} (1)")
        compose.onNodeWithText("Onion").performClick()
        compose.waitForText("${EnglishStrings.grocerySectionDone} (1)")

        // Swiping the row left reveals its delete action, which is found as a sibling of the
        // Lettuce text.
        compose.onNode(hasTestTag("iosSwipeRow") and hasAnyChild(hasText("Lettuce")), useUnmergedTree = true)
            .performTouchInput { swipeLeft() }
        compose.onNode(hasTestTag("iosSwipeAction_${EnglishStrings.delete}") and hasAnySibling(hasText("Lettuce")),
            useUnmergedTree = true).performClick()
        compose.waitGone("Lettuce")

        // Categorizing groups the unchecked items: after Lettuce's deletion, Produce, Dairy and
        // the Other group each hold one.
        compose.onNode(hasContentDescription(EnglishStrings.groceryCategorizing)).performClick()
        compose.waitForText("Produce (1)")
        compose.onNodeWithText("Dairy (1)").assertExists()
        compose.onNodeWithText("${EnglishStrings.grocerySectionOther} (1)").assertExists()
        // A group header toggles collapse: the first click hides Milk and the second shows it
        // again.
        compose.onNodeWithText("Dairy (1)").performClick()
        compose.waitGone("Milk")
        compose.onNodeWithText("Dairy (1)").performClick()
        compose.waitForText("Milk")

        // A long press opens the move-to-category choice. Choosing Produce moves Milk, so Produce
        // grows to 2, the Dairy group disappears, and the stored row's category changes.
        compose.onNodeWithText("Milk").performTouchInput { longClick() }
        compose.waitForText(EnglishStrings.groceryMoveToCategory)
        compose.onNodeWithText("Produce").performClick()
        compose.waitForText("Produce (2)")
        compose.waitGone("Dairy (1)")
        compose.waitUntil(20_000) { groceries()["Milk"]?.category == "Produce" }

        // Clear completed asks for confirmation and removes only checked items: Onion goes and
        // Paper towels stays.
        compose.onNodeWithText(EnglishStrings.groceryClearCompleted).performClick()
        compose.waitForText(EnglishStrings.groceryClearCompletedTitle)
        compose.confirmInDialog(EnglishStrings.groceryClearCompleted)
        compose.waitGone("Onion")
        compose.onNodeWithText("Paper towels").assertExists()
        // Clear all uses the meal plan clear label, confirms in its own dialog, and empties the
        // list.
        compose.onNodeWithText(EnglishStrings.mealPlanClear).performClick()
        compose.waitForText(EnglishStrings.groceryClearAllTitle)
        compose.confirmInDialog(EnglishStrings.mealPlanClear)
        compose.waitForText(EnglishStrings.groceryEmptyTitle)
        // Removed at the server too: a pull brings none of them back.
        compose.waitUntil(20_000) { runBlocking { AppSyncScheduler.pullNow() }; groceries().isEmpty() }
    }

    /**
     * Generation rules: same-name ingredients (case and spaces aside) merge into one item with the distinct amounts
     * and its source recipes, in the form parseFromRecipes reads; an existing item of that name keeps its id, check
     * and category; an item generated from recipes no longer planned goes; a hand-added item stays.
     */
    @Test fun generationMergesKeepsHandAddedAndDropsStaleItems() {
        // Tomato, tomato and TOMATO merge into one name, and onion is trimmed. Basil has an empty
        // amount, and the ingredient with a blank name yields no item.
        plan(
            "Soup" to listOf(Ingredient("Tomato", "2"), Ingredient(" onion ", "1"), Ingredient("Basil", "")),
            "Salad" to listOf(Ingredient("tomato", "3"), Ingredient("TOMATO", "2"), Ingredient(" ", "5")),
        )
        runBlocking {
            // kept shares the Tomato name, so generation must reuse its id, check and category.
            // hand has no source recipes, and stale comes only from a recipe that is not planned.
            db.groceryDao().upsert(GroceryItem("kept", "Tomato", "1", checked = true, category = "Produce"))
            db.groceryDao().upsert(GroceryItem("hand", "Paper towels"))
            db.groceryDao().upsert(GroceryItem("stale", "Leek", "1", fromRecipesJson = """["Old Stew"]"""))
        }
        var done = false
        // Runs generation without the UI. The callback sets done, and the main looper is drained
        // until done is set or 20 seconds pass.
        MealPlanViewModel(AppTestSupport.app).generateGroceryList { done = true }
        val deadline = System.currentTimeMillis() + 20_000
        while (!done && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()

        val items = groceries()
        // Leek is gone because its source is not planned, and the blank-named ingredient produced
        // nothing.
        assertEquals(setOf("Tomato", "onion", "Basil", "Paper towels"), items.keys)
        val tomato = items.getValue("Tomato")
        // Id, check and category come from the existing row. The amount is the distinct values of
        // 2, 3 and 2, giving 2, 3.
        assertEquals(listOf("kept", "2, 3", "Produce", "true"), listOf(tomato.id, tomato.amount, tomato.category, "${tomato.checked}"))
        // Source recipes are listed in plan order, Soup then Salad, each once.
        assertEquals(listOf("Soup", "Salad"), parseFromRecipes(tomato.fromRecipesJson))
        assertEquals(listOf("1", ""), listOf(items.getValue("onion").amount, items.getValue("Basil").amount))
        assertEquals(emptyList<String>(), parseFromRecipes(items.getValue("Paper towels").fromRecipesJson))

        // parseFromRecipes trims entries and drops blanks and duplicates. For Eggs (Omelet) it
        // takes the name in parentheses, and input that is not JSON gives an empty list.
        assertEquals(listOf("Omelet", "Soup"), parseFromRecipes("""["Eggs (Omelet)", " Soup ", "Soup", " "]"""))
        assertEquals(emptyList<String>(), parseFromRecipes("not json"))
    }
}
