/*
 * Drives the AI recommendation flow under Robolectric, once through the real MainActivity UI and
 * once directly on AiRecommendViewModel. The UI test signs up and reaches the screen from the
 * meal-plan tab. It then builds an ingredient list, answers the image picker with a red photo,
 * asks for suggestions and saves one, and finally checks the stored recipe in the database. The
 * view-model test checks the list rules. It then points the pullit.server system property at a
 * second test server that refuses with a quota error, and restores the main server before
 * retrying.
 */
package com.example.pullit

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.pullit.AppTestSupport.answerImagePicker
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.service.ApiError
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.viewmodel.AiRecommendViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class AiRecommendTest {
    /**
     * The constructor calls prepare before the compose rule is created, so the activity starts
     * against empty state.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Clears the field, types into it and presses Add. Both field lookups expect exactly one node
     * with a set-text action on screen.
     */
    private fun ComposeTestRule.typeAndAdd(text: String) {
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput(text)
        onNode(hasText(EnglishStrings.add) and hasClickAction()).performClick()
    }

    /** Clicks the button on the same line as [text], right of it (the ingredient rows' remove button has no label). */
    private fun ComposeTestRule.clickButtonBeside(text: String) {
        val label = onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // Takes the first clickable node that starts at or right of the label's right edge and
        // overlaps it vertically. Because that node has no text to match, it is found again by its
        // semantics id.
        val button = onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes().first {
            it.boundsInRoot.left >= label.right && it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top
        }
        onNode(SemanticsMatcher("node ${button.id}") { it.id == button.id }, useUnmergedTree = true).performClick()
    }

    /**
     * Presses back through the activity's dispatcher on the UI thread, as the system back button
     * would.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * J22: type ingredients and remove one (an empty one can't be added), recognize a red photo (the stand-in reads
     * tomato), get suggestions with their match, open one, save it, and find it in All Recipes.
     */
    @Test fun ingredientsPhotoSuggestionsAndSaveToRecipes() {
        AppTestSupport.signUpNewUser()
        compose.waitForText(EnglishStrings.tabMealPlan)
        compose.onNodeWithText(EnglishStrings.tabMealPlan).performClick()
        compose.waitForText(EnglishStrings.mealPlanEmptyTitle)
        compose.onNodeWithContentDescription(EnglishStrings.mealPlanAiRecommend).performClick()
        compose.waitForText(EnglishStrings.aiIngredientChoosePhoto)

        // An empty field and a whitespace-only field both leave Add disabled.
        compose.onNode(hasText(EnglishStrings.add) and hasClickAction()).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        compose.onNode(hasText(EnglishStrings.add) and hasClickAction()).assertIsNotEnabled()
        compose.typeAndAdd("Chicken")
        compose.waitForText("Chicken")
        compose.typeAndAdd("Rice")
        compose.waitForText("Rice")
        compose.clickButtonBeside("Chicken")
        // Removal shows up asynchronously, so the test waits until no node shows Chicken instead
        // of asserting at once.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Chicken").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText(EnglishStrings.aiIngredientChoosePhoto).performClick()
        // The picker must be a GET_CONTENT request. The recognized tomato is added beside Rice
        // rather than replacing it, which the next two lines check.
        assertEquals(Intent.ACTION_GET_CONTENT, compose.answerImagePicker(compose.activity).action)
        compose.waitForText("tomato")
        compose.onNodeWithText("Rice").assertExists()

        compose.onNodeWithText(EnglishStrings.aiIngredientConfirmGet).performClick()
        compose.waitForText("Tomato Salad")
        // With tomato and rice as ingredients, the server's reply gives two suggestions a full
        // match and one a half match.
        compose.onAllNodesWithText("100% ${EnglishStrings.aiIngredientMatchLabel}").assertCountEquals(2)
        compose.onNodeWithText("50% ${EnglishStrings.aiIngredientMatchLabel}").assertExists()
        compose.onNodeWithText("Tomato Salad").performClick()
        compose.waitForText(EnglishStrings.recipeDetailSaveButton)
        compose.onNodeWithText(EnglishStrings.recipeDetailSaveButton).performClick()
        compose.waitForText(EnglishStrings.recipeDetailSavedToast)

        // The first back leaves the saved recipe's detail for the suggestions list, and the second
        // leaves the AI screen for the tabs.
        back()
        compose.waitForText(EnglishStrings.aiIngredientSuggestionsTitle)
        back()
        compose.waitForText(EnglishStrings.tabRecipes)
        compose.onNodeWithText(EnglishStrings.tabRecipes).performClick()
        compose.waitForText("Tomato Salad")
        // single() also asserts that exactly one recipe was saved, since prepare emptied the
        // database.
        val saved = runBlocking { AppTestSupport.db.recipeDao().getAllList() }.single()
        assertEquals("Tomato Salad", saved.title)
        assertEquals(true, saved.ingredientsJson!!.contains("tomato"))
    }

    /**
     * The list's rules (trimmed, no blank, no duplicate ignoring case, a stale index ignored) and the error path:
     * a refused request leaves the error, and retry repeats it once the server answers.
     */
    @Test fun ingredientRulesAndRetryAfterAFailedRequest() {
        // No UI is involved here, so the state flows are read directly through their value.
        val model = AiRecommendViewModel(AppTestSupport.app)
        // " Egg " is trimmed, "egg" is a duplicate when case is ignored, and " " is blank, so only
        // Egg and Rice stay. Index 5 lies past the end of that two-item list and is ignored.
        listOf(" Egg ", "egg", " ", "Rice").forEach(model::addIngredient)
        model.removeIngredient(5)
        assertEquals(listOf("Egg", "Rice"), model.ingredients.value)

        val mainServer = System.getProperty("pullit.server")
        val quotaServer = TestServer.start("--quota")
        // Robolectric's main looper runs queued work only when it is idled, so this idles it on
        // every check until done() holds or 20 s pass.
        fun awaitMain(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 20_000
            while (!done() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        }
        // The property is restored in finally, so a failed wait here cannot leave the retry, or
        // later tests, pointed at the quota server.
        try {
            System.setProperty("pullit.server", quotaServer)
            model.getSuggestions()
            awaitMain { !model.isGenerating.value }
        } finally {
            System.setProperty("pullit.server", mainServer)
        }
        assertEquals(ApiError.QuotaExceeded, model.error.value)
        assertEquals(emptyList<Any>(), model.suggestions.value)

        // retry repeats the failed request against the restored main server, which answers with a
        // full match for Egg and Rice.
        model.retry()
        awaitMain { !model.isGenerating.value && model.suggestions.value.isNotEmpty() }
        assertNull(model.error.value)
        assertEquals("Egg and Rice Stir-fry", model.suggestions.value.first().title)
        assertEquals(1.0, model.suggestions.value.first().matchScore, 0.0)
    }
}
