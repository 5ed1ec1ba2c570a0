/*
 * Runs Robolectric UI tests of the cookbook screens on MainActivity, plus a direct check of
 * orderCookbooks. The tests seed recipes and cookbooks through the DAOs and sign up. They then
 * work by gestures: creating cookbooks, long-press dragging to reorder, swiping to delete with
 * undo, and toggling recipes in a picker. Order on screen is read from each row's top edge in
 * semantics bounds. Results are checked on screen and then in the DAO or in a restart's settings.
 */
package com.example.pullit

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.pullit.AppTestSupport.recipe
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.markDirty
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.viewmodel.orderCookbooks
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Cookbooks tab (J10) and a cookbook's detail (J11). */
@RunWith(RobolectricTestRunner::class)
class CookbooksTest {
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val s = EnglishStrings
    /**
     * This is a getter, so each use asks the database instance of the current test.
     */
    private val cookbookDao get() = AppTestSupport.db.cookbookDao()

    /** J10: create two, drag the second above the first (kept for a restart), delete with undo, delete past 5 s. */
    @Test fun createReorderAndDeleteWithUndo() {
        AppTestSupport.signUpNewUser()
        compose.waitForText(s.tabCookbooks)
        compose.onNodeWithText(s.tabCookbooks).performClick()
        compose.waitForText(s.noCookbooksYet)
        // Each cookbook is created through the new-cookbook dialog, and the loop waits for its row
        // before creating the next one.
        for (title in listOf("Breakfast", "Dinner")) {
            compose.onNodeWithContentDescription(s.newCookbook).performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement(title)
            compose.onNodeWithText(s.create).performClick()
            waitMerged(row(title))
        }
        // Both new cookbooks show a count of 0 recipes.
        compose.waitForText("0 ${s.recipesUnit}")
        assertEquals(listOf("Breakfast", "Dinner"), shownRows())

        // Breakfast sits above Dinner, so dy is negative and moving by dy drags Dinner up one row
        // spacing. For example, tops of 100 and 180 give dy = -80, moved in eight steps of -10.
        val top0 = top("Breakfast")
        val dy = top0 - top("Dinner")
        // Holding past the long-press timeout before moving is what starts the drag.
        compose.onNode(row("Dinner")).performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(8) { moveBy(Offset(0f, dy / 8)) }
            up()
        }
        compose.waitUntil(20_000) { shownRows() == listOf("Dinner", "Breakfast") }
        // Dinner's new top equals Breakfast's old top within half a pixel, so the rows swapped
        // while the list itself stayed in place.
        assertEquals("the list stays put under the dragged row", top0, top("Dinner"), 0.5f)
        // A restart reads the stored order back and applies it to the cookbooks, which come sorted by name.
        val ids = runBlocking { cookbookDao.getAllList() }.associate { it.title to it.id }
        // The order is stored asynchronously, so a newly read settings copy is polled until it
        // holds Dinner's id and then Breakfast's.
        compose.waitUntil(20_000) { AppTestSupport.restartedSettings().cookbookOrder.value == listOf(ids["Dinner"], ids["Breakfast"]) }
        val restarted = runBlocking { orderCookbooks(cookbookDao.getAllList(), AppTestSupport.restartedSettings().cookbookOrder.value) }
        assertEquals(listOf("Dinner", "Breakfast"), restarted.map { it.title })

        // The row disappears at once while Undo is shown, and pressing Undo restores Dinner to
        // first place.
        swipeDelete("Dinner")
        compose.waitForText(s.selection.undo)
        compose.waitUntil(20_000) { shownRows() == listOf("Breakfast") }
        compose.onNodeWithText(s.selection.undo).performClick()
        compose.waitUntil(20_000) { shownRows() == listOf("Dinner", "Breakfast") }

        swipeDelete("Dinner")
        compose.waitForText(s.selection.undo)
        // Idling the looper for 4 s shows that Undo is still there, and 2 s more makes it
        // disappear. After that the row is gone and the DAO holds only Breakfast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.onNodeWithText(s.selection.undo).assertExists()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(s.selection.undo)).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(20_000) { shownRows() == listOf("Breakfast") }
        assertEquals(listOf("Breakfast"), runBlocking { cookbookDao.getAllList() }.map { it.title })
    }

    /** J11: a cookbook's recipes, added and removed through "manage recipes"; a card opens the recipe. */
    @Test fun detailShowsItsRecipesManagedThroughThePicker() {
        // Two recipes and a cookbook with the fixed id brunch are stored dirty before sign-up, so
        // the first pull keeps them.
        AppTestSupport.save(recipe("Pancakes"), recipe("Omelette"))
        runBlocking { cookbookDao.upsert(Cookbook(id = "brunch", title = "Brunch").markDirty()) }
        AppTestSupport.signUpNewUser()
        compose.waitForText(s.tabCookbooks)
        compose.onNodeWithText(s.tabCookbooks).performClick()
        waitMerged(row("Brunch"))
        compose.onNode(row("Brunch")).performClick()
        compose.waitForText(s.emptyCookbook)

        // The first call selects both recipes, and the second toggles only Omelette off, leaving
        // Pancakes.
        manage("Pancakes", "Omelette")
        waitMerged(card("Pancakes"))
        waitMerged(card("Omelette"))
        manage("Omelette")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Omelette")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(card("Pancakes")).performClick()
        compose.waitForText(s.startCooking)
        // The stored cookbook lists only Pancakes's id, as a JSON array of strings, and is flagged
        // for sync.
        val held = runBlocking { cookbookDao.getById("brunch") }!!
        assertEquals(Json.encodeToString(ids, listOf(runBlocking { AppTestSupport.db.recipeDao().getAllList() }
            .single { it.title == "Pancakes" }.id)), held.recipeIdsJson)
        assertEquals(true, held.needsSync)
    }

    /** orderCookbooks: listed ids first in their order, ids of deleted cookbooks skipped, unlisted ones after. */
    @Test fun cookbookOrderPutsListedFirstThenTheRest() = runBlocking {
        // Given cookbooks a to d and the order gone, c, a: c and a come first, gone is skipped,
        // and then b and d follow in input order. A null order keeps the input order unchanged.
        val (a, b, c, d) = listOf("a", "b", "c", "d").map { Cookbook(id = it, title = it) }
        assertEquals(listOf(a, b, c), orderCookbooks(listOf(a, b, c), null))
        assertEquals(listOf(c, a, b, d), orderCookbooks(listOf(a, b, c, d), listOf("gone", "c", "a")))
        assertEquals(emptyList<Cookbook>(), orderCookbooks(emptyList(), listOf("a")))
    }

    /**
     * Serializer for a JSON list of strings, used to build the expected recipeIdsJson.
     */
    private val ids = ListSerializer(String.serializer())

    /** A cookbook row on the Cookbooks tab: its title with the recipe count. */
    private fun row(title: String) = hasText(title) and hasText(s.recipesUnit, substring = true) and hasClickAction()

    /**
     * Picker rows carry a Selected or Not selected description, so excluding both leaves only the
     * cookbook's own recipe cards.
     */
    private fun card(title: String) = hasText(title) and hasClickAction() and !hasContentDescription("Selected") and
        !hasContentDescription("Not selected")

    /**
     * Returns the row's top edge in root coordinates, which shownRows sorts by.
     */
    private fun top(title: String) = compose.onNode(row(title)).fetchSemanticsNode().boundsInRoot.top

    /**
     * Looks only for the two titles this test creates. Rows that are missing are dropped, and the
     * rest are sorted from top to bottom.
     */
    private fun shownRows(): List<String> = listOf("Breakfast", "Dinner")
        .filter { compose.onAllNodes(row(it)).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { top(it) }

    /** Swipes the row open and taps the delete action it reveals. */
    private fun swipeDelete(title: String) {
        // After the swipe, the click lands at the row's center height and the first delete
        // action's center x, tapped through the root.
        compose.onNode(row(title)).performTouchInput { swipeLeft() }
        compose.waitForIdle()
        val y = compose.onNode(row(title)).fetchSemanticsNode().boundsInRoot.center.y
        val x = compose.onAllNodes(hasTestTag("iosSwipeAction_${s.delete}"))[0].fetchSemanticsNode().boundsInRoot.center.x
        compose.onRoot().performTouchInput { click(Offset(x, y)) }
    }

    /** Opens "manage recipes", taps each title's row in the picker, then Done. */
    private fun manage(vararg titles: String) {
        compose.onAllNodes(hasText(s.manageRecipes) and hasClickAction())[0].performClick()
        compose.waitForText(s.done)
        for (title in titles) {
            // The row's current state is read from its content description. This way the click
            // target and the state to wait for are both known, whichever way the row starts.
            val before = if (compose.onAllNodes(hasText(title) and hasContentDescription("Selected")).fetchSemanticsNodes().isEmpty()) "Not selected" else "Selected"
            val after = if (before == "Selected") "Not selected" else "Selected"
            compose.onNode(hasText(title) and hasContentDescription(before)).performClick()
            waitMerged(hasText(title) and hasContentDescription(after))
        }
        compose.onNodeWithText(s.done).performClick()
        // The picker counts as closed once no Done text remains.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(s.done)).fetchSemanticsNodes().isEmpty() }
    }

    /** Waits for a node of the merged tree (a clickable card or row with all its texts). */
    private fun waitMerged(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}
