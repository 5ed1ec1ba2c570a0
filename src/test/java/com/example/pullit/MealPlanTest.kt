/*
 * Walks the meal plan journey from the detail screens to the plan tab and checks each change in
 * the stored meal plan rows as well as on screen. Two recipes are added from their details, then
 * their servings are raised and lowered, one entry is swiped away and the plan is cleared.
 * planServings reads the stored servings sorted, so the checks don't depend on row order, and
 * waitForPlan polls that list while letting the UI settle. After the clear, a manual pull through
 * AppSyncScheduler must bring no rows back.
 */
package com.example.pullit

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.ui.EnglishStrings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class MealPlanTest {
    /**
     * Declared before the rule, so prepare() runs before MainActivity starts.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Sorting makes the result independent of which row changed; for example, rows holding 3 and 2
     * servings read as [2, 3].
     */
    private fun planServings() = runBlocking { AppTestSupport.db.mealPlanDao().getAllList() }.map { it.servings }.sorted()

    /** Waits for the stored plan, letting the main thread run the view model's writes meanwhile. */
    private fun waitForPlan(servings: List<Int>) = compose.waitUntil(20_000) { compose.waitForIdle(); planServings() == servings }

    /** J20: add two recipes from their details, see them with servings, change servings, swipe one away, clear. */
    @Test fun addFromDetailChangeServingsSwipeAwayAndClear() {
        // Saved before sign-up, so both recipes are in the grid when it first shows.
        AppTestSupport.save(AppTestSupport.recipe("Tomato Soup"), AppTestSupport.recipe("Green Salad"))
        AppTestSupport.signUpNewUser()
        for (title in listOf("Tomato Soup", "Green Salad")) {
            compose.waitForText(title)
            compose.onNodeWithText(title).performClick()
            compose.waitForText(EnglishStrings.addToMealPlan)
            compose.onNodeWithText(EnglishStrings.addToMealPlan).performClick()
            compose.waitForText(EnglishStrings.added)
            // Goes back to the grid after each add, so the next title can be tapped.
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        }
        compose.waitForText(EnglishStrings.tabMealPlan)
        compose.onNodeWithText(EnglishStrings.tabMealPlan).performClick()
        compose.waitForText("Green Salad")
        compose.onNodeWithText("Tomato Soup").assertExists()
        // Each added entry starts at 2 servings, so exactly two rows show "2" followed by the
        // unit.
        compose.onAllNodesWithText("2 ${EnglishStrings.mealPlanServingsUnit}").assertCountEquals(2)

        // onFirst takes the first plus button; whichever entry it belongs to, the stored list
        // becomes [2, 3].
        compose.onAllNodesWithTag("mealPlanServingsPlus").onFirst().performClick()
        compose.waitForText("3 ${EnglishStrings.mealPlanServingsUnit}")
        waitForPlan(listOf(2, 3))
        // The minus on the same first row brings it back, giving [2, 2].
        compose.onAllNodesWithTag("mealPlanServingsMinus").onFirst().performClick()
        waitForPlan(listOf(2, 2))

        // In the unmerged tree, this matches the node whose direct child holds the title, so the
        // swipe is made on the row rather than on the text alone.
        compose.onNode(hasAnyChild(hasText("Green Salad")), useUnmergedTree = true).performTouchInput { swipeLeft() }
        // Waits until no node shows the swiped title; the other entry must remain, and only its
        // servings stay stored.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Green Salad").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Tomato Soup").assertExists()
        assertEquals(listOf(2), planServings())

        compose.onNodeWithText(EnglishStrings.mealPlanClear).performClick()
        // The empty-plan title must appear once the clear is done.
        compose.waitForText(EnglishStrings.mealPlanEmptyTitle)
        // Removed at the server too: a pull brings none back.
        compose.waitUntil(20_000) { runBlocking { AppSyncScheduler.pullNow() }; planServings().isEmpty() }
    }
}
