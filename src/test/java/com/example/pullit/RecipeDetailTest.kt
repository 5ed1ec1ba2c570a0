/*
 * Tests the recipe detail screen and two helpers it uses, buildHighlightedText and
 * RecipeLinkBuilder. The UI tests save a recipe through AppTestSupport, sign up, and open its
 * detail with openDetail, which waits for the Edit icon. Intents the app starts, such as view,
 * share and chooser, are taken from the activity's Robolectric shadow by nextStarted, which
 * unwraps choosers. Menu items are reached with openMenu, by icon description and then item text.
 * The last two tests call the helper functions directly, while the rule still launches
 * MainActivity.
 */
package com.example.pullit

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.example.pullit.AppTestSupport.serverRows
import com.example.pullit.AppTestSupport.waitFor
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.recipes.ShareImageProvider
import com.example.pullit.ui.recipes.buildHighlightedText
import com.example.pullit.util.RecipeLinkBuilder
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

@RunWith(RobolectricTestRunner::class)
class RecipeDetailTest {
    /**
     * Declared before the rule, so prepare() runs before MainActivity starts.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val s = EnglishStrings

    /** Signs up with [recipe] saved, taps it in the All Recipes grid and waits for its detail. */
    private fun openDetail(recipe: Recipe) {
        AppTestSupport.save(recipe)
        AppTestSupport.signUpNewUser()
        compose.waitForText(recipe.title)
        compose.onNodeWithText(recipe.title).performClick()
        // The Edit icon is the sign that the detail screen is shown.
        compose.waitFor(hasContentDescription("Edit"))
    }

    /** The next activity the app started, waited for; a chooser is unwrapped to the intent it offers. */
    private fun nextStarted(): Intent {
        val shadow = Shadows.shadowOf(compose.activity)
        // The intent is started after the click returns, so the test polls the shadow until one is
        // queued.
        compose.waitUntil(20_000) { shadow.peekNextStartedActivity() != null }
        val intent = shadow.nextStartedActivity
        // A chooser carries the real intent in EXTRA_INTENT, and callers check that intent
        // instead; the !! fails the test if it is missing.
        return if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT)!! else intent
    }

    private fun openMenu(icon: String, item: String) {
        // The menu item only appears after the icon is tapped, hence the wait before clicking it.
        compose.onNodeWithContentDescription(icon).performClick()
        compose.waitForText(item)
        compose.onNodeWithText(item).performClick()
    }

    /** J12: highlighted steps, the step-image viewer, meal plan, cooking mode, source link, delete. */
    @Test fun detailShowsHighlightedStepsViewerAndActions() {
        // The ingredient names differ in case from the step text ("Tomato" versus "TOMATO", "soy
        // sauce" versus "Soy Sauce"), and the step has two image paths so the viewer has two
        // pages.
        val recipe = AppTestSupport.recipe(
            "Tomato Rice",
            ingredients = listOf(Ingredient("Tomato", "2"), Ingredient("soy sauce", "1 tbsp")),
        ).copy(
            sourceUrl = "https://example.com/tomato-rice",
            stepsJson = Json.encodeToString(listOf(Step(1, "Fry the TOMATO with Soy Sauce.", listOf("/none/a.jpg", "/none/b.jpg")))),
        )
        openDetail(recipe)
        val stepText = "Fry the TOMATO with Soy Sauce."
        compose.waitForText(stepText)
        // The node's Text property is a list of AnnotatedString. Each span style's start and end
        // are mapped back to substrings of the step, which must be exactly "TOMATO" then "Soy
        // Sauce".
        val text = compose.onNodeWithText(stepText).fetchSemanticsNode().config
            .getOrNull(SemanticsProperties.Text)!!.first()
        assertEquals(listOf("TOMATO", "Soy Sauce"), text.spanStyles.map { stepText.substring(it.start, it.end) })

        // Scrolled into view before the click; the viewer's counter then reads "2 / 2", the
        // image's position out of the total.
        compose.onNodeWithContentDescription("Step image 2").performScrollTo().performClick()
        compose.waitForText("2 / 2")
        compose.onNodeWithContentDescription("Close").performClick()
        // Closing the viewer is confirmed by the counter disappearing.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("2 / 2").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText(s.addToMealPlan).performClick()
        compose.waitForText(s.added)

        openMenu("More", s.recipeMenu.openSource)
        // Open source must start an ACTION_VIEW whose data is the recipe's sourceUrl.
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/tomato-rice"), view.data)

        compose.onNodeWithText(s.startCooking).performClick()
        // Cooking mode shows the first step, and back returns to the detail.
        compose.waitForText("Step 1")
        compose.onNodeWithContentDescription(s.back).performClick()
        compose.waitForText(s.startCooking)

        openMenu("More", s.delete)
        compose.waitForText(s.deleteRecipeTitle)
        // With the dialog open, the Delete text appears on more than one node; the last one in
        // tree order is tapped as the dialog's button.
        compose.onAllNodesWithText(s.delete).onLast().performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Tomato Rice").fetchSemanticsNodes().isEmpty() }
        // getById returning null shows the row is gone from the database, not only from the
        // screen.
        assertNull(runBlocking { AppTestSupport.db.recipeDao().getById(recipe.id) })
    }

    /** J13: the link share sends the recipe's link; the image share sends a PNG whose QR code is that link. */
    @Test fun sharesLinkAndImageCardWithQrCode() {
        // Registers ShareImageProvider under its authority, so the resolver can open the image Uri
        // carried by the share intent.
        Robolectric.setupContentProvider(ShareImageProvider::class.java, ShareImageProvider.AUTHORITY)
        val recipe = AppTestSupport.recipe("Share Soup")
        openDetail(recipe)
        // Both shares must carry this same link for the recipe's id.
        val link = RecipeLinkBuilder.detailUrl(recipe.id)

        openMenu("Share", s.recipeMenu.shareLink)
        // The link share is plain text with the link as EXTRA_TEXT.
        val text = nextStarted()
        assertEquals("text/plain", text.type)
        assertEquals(link, text.getStringExtra(Intent.EXTRA_TEXT))

        openMenu("Share", s.recipeMenu.shareAsImage)
        val image = nextStarted()
        assertEquals("image/png", image.type)
        val uri = image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Decodes the shared PNG from the provider and copies its pixels into an int array of
        // width times height, in rows of bitmap.width.
        val bitmap = compose.activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // ZXing reads the QR code from those pixels; TRY_HARDER makes it search more thoroughly.
        // The decoded text must equal the link.
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
        assertEquals(link, decoded.text)
    }

    /** J14: editing the title and an ingredient is saved, shown by the detail and pushed to the stand-in. */
    @Test fun editChangesTitleAndIngredient() {
        val recipe = AppTestSupport.recipe("Plain Pasta", ingredients = listOf(Ingredient("Penne", "200 g")))
        openDetail(recipe)
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitForText(s.createRecipeNamePlaceholder)
        // The title field is the node showing both the placeholder and the current title;
        // performTextReplacement replaces its whole text.
        compose.onNode(hasText(s.createRecipeNamePlaceholder) and hasText("Plain Pasta")).performTextReplacement("Pesto Pasta")
        val penne = hasText(s.createRecipeIngredientName) and hasText("Penne")
        // The edit form scrolls, so the Penne field is scrolled into view before it is edited.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(penne)
        compose.onNode(penne).performTextReplacement("Fusilli")
        compose.onNodeWithText(s.save).performClick()
        compose.waitForText("Pesto Pasta")
        compose.waitForText("Fusilli")
        // The Edit icon appearing again shows the editor has returned to the detail.
        compose.onNodeWithContentDescription("Edit").assertExists()
        // Polls the server's recipes table, filtered by this recipe's id, until a row carries the
        // new title.
        compose.waitUntil(20_000) {
            serverRows("recipes", "id=eq.${recipe.id}").any { it.jsonObject["title"]?.jsonPrimitive?.content == "Pesto Pasta" }
        }
    }

    /** J15: the roulette spins, lands on a recipe, and "View Recipe" opens that recipe. */
    @Test fun rouletteLandsOnARecipeAndOpensIt() {
        val titles = listOf("Roulette Curry", "Roulette Salad", "Roulette Tacos")
        // The spread passes the three recipes as the vararg of save.
        AppTestSupport.save(*titles.map { AppTestSupport.recipe(it) }.toTypedArray())
        AppTestSupport.signUpNewUser()
        // The grid is lazy: wait for the top bar (the recipes reach the roulette through its view model).
        compose.waitFor(hasContentDescription(s.rouletteTitle))
        compose.onNodeWithContentDescription(s.rouletteTitle).performClick()
        compose.waitForText(s.rouletteTapToSpin)
        compose.onNodeWithText(s.rouletteTapToSpin).performScrollTo().performClick()
        // A longer timeout allows for the spin to finish before Spin again shows.
        compose.waitForText(s.rouletteSpinAgain, 30_000)
        // The landed title is the text just before the spin button.
        val button = compose.onNodeWithText(s.rouletteSpinAgain).fetchSemanticsNode()
        val siblings = button.parent!!.children
        // Takes the sibling just before the button; for example, children [title, button] give
        // index 1 − 1 = 0. An index of −1, when the button comes first, throws.
        val landed = siblings[siblings.indexOfFirst { it.id == button.id } - 1].config.getOrNull(SemanticsProperties.Text)!!.first().text
        assertTrue("landed on $landed", landed in titles)
        compose.onNodeWithText(s.rouletteViewRecipe).performScrollTo().performClick()
        compose.waitFor(hasContentDescription("Edit"))
        titles.forEach { title ->
            val shown = compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty()
            // The message names the title. Only the landed recipe's title must be found in the
            // opened detail, and the other two must not be shown.
            assertEquals(title, title == landed, shown)
        }
    }

    /** Highlighting: case-insensitive, every occurrence, the longer of overlapping names, blanks ignored. */
    @Test fun highlightRules() {
        val text = "Add soy sauce, then more Sauce and SOY."
        // The names mix case and overlap, and include a blank and an empty string. "soy sauce"
        // becomes one span through the longer name; "Sauce" and "SOY" are each marked alone; the
        // blank names add nothing.
        val marked = buildHighlightedText(text, listOf("sauce", "Soy Sauce", "soy", " ", ""))
            .spanStyles.map { text.substring(it.start, it.end) }
        assertEquals(listOf("soy sauce", "Sauce", "SOY"), marked)
        // A name that never occurs yields no spans at all.
        assertEquals(emptyList<Any>(), buildHighlightedText("Stir well.", listOf("salt")).spanStyles)
    }

    /** Links: detailUrl and parseRecipeIdFromUri round-trip; foreign or malformed links give no id. */
    @Test fun recipeLinkRoundTripAndRejection() {
        val id = "3f2a9c1e-0000-4000-8000-000000000001"
        val link = RecipeLinkBuilder.detailUrl(id)!!
        // The link uses the pullit scheme with a recipe host and the id as its only path segment,
        // and parsing it returns the same id.
        assertEquals("pullit://recipe/$id", link)
        assertEquals(id, RecipeLinkBuilder.parseRecipeIdFromUri(link))
        // A blank id produces no link.
        assertNull(RecipeLinkBuilder.detailUrl("  "))
        // Each input must parse to no id: a wrong scheme, a wrong host, an empty path, an extra
        // segment, no path at all, plain text, and a web link with a similar path. assertNull's
        // message is the input, so a failure names it.
        listOf(
            "https://recipe/$id", "pullit://cookbook/$id", "pullit://recipe/", "pullit://recipe/a/b",
            "pullit://recipe", "not a link", "https://example.com/recipe/$id",
        ).forEach { assertNull(it, RecipeLinkBuilder.parseRecipeIdFromUri(it)) }
    }
}
