/*
 * Drives the import screen through its three tabs and checks each result both on screen and in the
 * app's database through AppTestSupport.db. A link is submitted first against a server started
 * with a quota flag and must show the quota error. It is then retried against the usual server,
 * and the organize sheet files the result into a new cookbook with a typed tag. A pasted text and
 * a picked photo follow, each closed with Done. The steps must run in this order, because each
 * import starts from the detail screen the previous one left open and uses back to return to the
 * grid. The private helpers share the one compose rule: openImport, click, showsDetail and back.
 */
package com.example.pullit

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.pullit.AppTestSupport.waitFor
import com.example.pullit.AppTestSupport.answerImagePicker
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.ui.EnglishStrings
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ImportTest {
    /**
     * Declared before the rule property, so prepare() runs before the rule is built and therefore
     * before MainActivity starts.
     */
    init { AppTestSupport.prepare() }

    /**
     * The rule launches MainActivity for each test and exposes both the compose nodes and the
     * activity itself.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val s = EnglishStrings

    /**
     * J17: an empty field can't be submitted; a link import refused for quota shows the quota texts and Retry
     * repeats it; its steps carry the OCR images and the organize sheet files it into a new cookbook with tags;
     * a pasted text and a photo are imported the same way and open in the detail.
     */
    @Test fun importsFromLinkTextAndPhoto() {
        AppTestSupport.signUpNewUser()
        openImport()
        // The submit starts disabled on an empty link field and stays disabled after only spaces
        // are typed.
        compose.onNodeWithTag("import_submit").assertIsNotEnabled()
        compose.onNodeWithTag("import_link_field").performTextInput("   ")
        compose.onNodeWithTag("import_submit").assertIsNotEnabled()
        // performTextInput adds to the text already present, so the field now holds three spaces
        // followed by the link.
        compose.onNodeWithTag("import_link_field").performTextInput("https://example.com/recipes/garlic-butter-shrimp")
        // Kept so the finally block can point the app back at the usual server whether or not the
        // quota checks pass.
        val server = TestServer.url
        // TestServer.start("--quota") returns a server url; setting the pullit.server property to
        // it sends this submit there, and the quota title and detail must then appear.
        System.setProperty("pullit.server", TestServer.start("--quota"))
        try {
            click(hasTestTag("import_submit"))
            compose.waitForText(s.importError.quotaExceededTitle)
            compose.onNodeWithText(s.importError.quotaExceededDetail).assertExists()
        } finally {
            // Restored before Retry, so the retry reaches the usual server and succeeds; every
            // later check depends on this order.
            System.setProperty("pullit.server", server)
        }
        click(hasText("Retry"))
        compose.waitForText(s.importSheetTitle)
        // The tag field is the node that both accepts text and shows the label hint.
        compose.onNode(hasSetTextAction() and hasText(s.importSheetLabelHint)).performTextInput("Dinner")
        // The extra hasClickAction keeps the match to the button, since the same text can appear
        // on a node that isn't clickable.
        click(hasText(s.add) and hasClickAction())
        compose.onNodeWithTag("import_cookbook_name").performTextInput("Seafood Nights")
        click(hasText(s.createCookbook))
        // Creating the cookbook ends the sheet, and the imported recipe's detail must then be on
        // screen.
        val shrimp = showsDetail("Garlic Butter Shrimp", "garlic")
        val steps = Json.decodeFromString<List<Step>>(shrimp.stepsJson!!)
        assertEquals(3, steps.size)
        // Each step holds exactly one image url ending in its own order number; for example, the
        // step with order 2 must end in "garlic-butter-shrimp-step2.png". single() fails if a step
        // has no images or several.
        steps.forEach { assertTrue(it.imageUrls.single().endsWith("garlic-butter-shrimp-step${it.order}.png")) }
        // The cookbook row can be stored after the screen moves on, so the test polls until one
        // exists before asserting there is exactly one.
        until { runBlocking { AppTestSupport.db.cookbookDao().getAllList() }.isNotEmpty() }
        val cookbook = runBlocking { AppTestSupport.db.cookbookDao().getAllList() }.single()
        assertEquals("Seafood Nights", cookbook.title)
        // The new cookbook holds only the shrimp recipe's id.
        assertEquals(listOf(shrimp.id), Json.decodeFromString<List<String>>(cookbook.recipeIdsJson!!))
        // Tags are kept in this order, with "Garlic" ahead of the typed "Dinner".
        assertEquals(listOf("Garlic", "Dinner"), Json.decodeFromString<List<String>>(cookbook.tagsJson!!))

        back()
        openImport()
        click(hasText(s.importTabText))
        // The text tab's field starts empty, so submit is disabled again.
        compose.onNodeWithTag("import_submit").assertIsNotEnabled()
        // The text has a title line, an Ingredients heading with dash items and a Steps heading
        // with numbered lines; the stored steps must keep the instructions without their numbers.
        compose.onNodeWithTag("import_text_field")
            .performTextInput("Lemon Rice\nIngredients\n- Rice 200 g\n- Lemon 1\nSteps\n1. Cook the rice.\n2. Stir in the lemon juice.")
        click(hasTestTag("import_submit"))
        compose.waitForText(s.importSheetTitle)
        // Done closes the sheet without creating a cookbook.
        click(hasText(s.done) and hasClickAction())
        val rice = showsDetail("Lemon Rice", "Lemon")
        assertEquals(listOf("Cook the rice.", "Stir in the lemon juice."), Json.decodeFromString<List<Step>>(rice.stepsJson!!).map { it.instruction })

        back()
        openImport()
        click(hasText(s.importTabPhoto))
        compose.onNodeWithTag("import_submit").assertIsNotEnabled()
        click(hasText(s.importImageChoose))
        // The image picker the app started is answered through AppTestSupport before the success
        // text can appear.
        compose.answerImagePicker(compose.activity)
        compose.waitForText(s.importImageSuccess)
        click(hasTestTag("import_submit"))
        compose.waitForText(s.importSheetTitle)
        click(hasText(s.done) and hasClickAction())
        // The photo import's title isn't fixed, so it is taken as the first stored title starting
        // with "Tomato " and then looked for in the detail.
        val photoTitle = runBlocking { AppTestSupport.db.recipeDao().getAllList() }.map { it.title }.first { it.startsWith("Tomato ") }
        showsDetail(photoTitle, "tomato")
    }

    /** Waits for [condition], letting the main looper run the app's posted work meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Returns only once the submit button exists, so callers can assert its state at once.
     */
    private fun openImport() {
        compose.waitFor(hasContentDescription(s.importRecipeTitle))
        click(hasContentDescription(s.importRecipeTitle))
        compose.waitFor(hasTestTag("import_submit"))
    }

    /** Waits for the detail of the recipe titled [title], finds [ingredient] in it, and returns the saved recipe. */
    private fun showsDetail(title: String, ingredient: String): Recipe {
        // The detail is matched as the scrollable node that contains the Start cooking text.
        // Adding the title to the match makes the wait succeed only for this recipe, not for a
        // detail left from an earlier import.
        val detail = hasScrollToNodeAction() and hasAnyDescendant(hasText(s.startCooking))
        compose.waitFor(detail and hasAnyDescendant(hasText(title)))
        // performScrollToNode fails if no descendant shows the ingredient, so this is also the
        // on-screen check for it.
        compose.onNode(detail).performScrollToNode(hasText(ingredient))
        // single() requires exactly one stored recipe with this title.
        val recipe = runBlocking { AppTestSupport.db.recipeDao().getAllList() }.single { it.title == title }
        // The ingredient name must match exactly, including case.
        assertTrue(Json.decodeFromString<List<Ingredient>>(recipe.ingredientsJson!!).any { it.name == ingredient })
        return recipe
    }

    /**
     * onNode fails unless exactly one node matches. The OnClick semantics action calls the node's
     * click handler directly instead of injecting a touch.
     */
    private fun click(matcher: SemanticsMatcher) =
        compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Runs on the UI thread and goes through the activity's back dispatcher, the same path a
     * system back press takes.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
}
