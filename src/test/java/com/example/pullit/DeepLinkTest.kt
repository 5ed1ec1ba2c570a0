/*
 * Tests how MainActivity handles incoming VIEW links to a shared recipe, using the test HTTP
 * server the app syncs with. A second account is created through plain HttpURLConnection calls to
 * that server, and a recipe is written into its recipes table. A fresh user then opens a link to
 * that recipe, delivered as a new intent to the running activity. The helpers deliver intents,
 * wait while the main looper drains, read the local recipe table, and make raw JSON posts.
 */
package com.example.pullit

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.example.pullit.AppTestSupport.waitFor
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.sync.SupabaseRecipe
import com.example.pullit.data.sync.toSupabase
import com.example.pullit.service.ApiClient
import com.example.pullit.ui.EnglishStrings
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class DeepLinkTest {
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** J19: a public link to another user's synced recipe imports it and opens its detail; an unknown id says so; a foreign link is ignored. */
    @Test fun publicRecipeLinkOpensTheRecipe() {
        // The recipe exists only on the server, under another user, so the new user's local
        // database starts without it.
        val remoteId = pushAsAnotherUser(AppTestSupport.recipe("Shared Paella", listOf(Ingredient("Saffron", "1 g"))))
        AppTestSupport.signUpNewUser()
        compose.waitForText(EnglishStrings.tabRecipes)

        // A recognised link is cleared from the activity's intent, so a null result shows that the
        // app took it.
        assertEquals(null, open("pullit://recipe/$remoteId"))
        compose.waitForText("Saffron")
        compose.waitFor(hasText("Shared Paella"))
        // The imported recipe is now stored locally, exactly once.
        assertEquals(listOf("Shared Paella"), titles())

        // A random id that no server row has. The failure surfaces as a toast whose text starts
        // with Couldn't fetch recipe.
        open("pullit://recipe/${UUID.randomUUID()}")
        until { ShadowToast.getTextOfLatestToast()?.startsWith("Couldn't fetch recipe") == true }

        // The toast count is recorded so the test can show that the links below raise no toast.
        val toasts = ShadowToast.shownToastCount()
        // A web link and a cookbook link are not recipe links. Their intent data is left in place,
        // no toast appears and no recipe is added.
        for (link in listOf("https://example.com/recipe/$remoteId", "pullit://cookbook/$remoteId")) {
            assertEquals(link, open(link).toString())
        }
        compose.waitForIdle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(listOf("Shared Paella"), titles())
    }

    /**
     * Delivers [link] as a running app gets it (MainActivity is singleTask: onNewIntent) and returns the data the
     * activity's intent keeps (a recognised link is cleared). The launch intent is put back after, as ActivityScenario
     * finds its activity by it.
     */
    private fun open(link: String): Uri? {
        val activity = compose.activity
        val launch = activity.intent
        var kept: Uri? = null
        // Delivery, the read of the data and the restore all run in one UI-thread block. The value
        // read is therefore the intent state straight after onNewIntent returns.
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            kept = activity.intent.data
            activity.intent = launch
        }
        return kept
    }

    /** Waits for [condition], letting the main looper run the app's posted work meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Reads the local recipe table directly, blocking, so the result reflects exactly what the
     * import stored.
     */
    private fun titles() = runBlocking { AppTestSupport.db.recipeDao().getAllList() }.map { it.title }

    /** Signs another user up at the stand-in and upserts [recipe] into its recipes table as that user's sync would; returns its id. */
    private fun pushAsAnotherUser(recipe: com.example.pullit.data.model.Recipe): String {
        // Signs up with a randomised email so every run creates a new account. The response
        // carries the access token and the user id used below.
        val session = ApiClient.json.parseToJsonElement(
            post("/auth/v1/signup", """{"email":"chef-${UUID.randomUUID().toString().take(8)}@example.com","password":"secret123"}""", null),
        ).jsonObject
        val token = session["access_token"]!!.jsonPrimitive.content
        val userId = session["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        // The recipe is converted with toSupabase for the other user's id and posted with that
        // user's token, so the row belongs to that user.
        post("/rest/v1/recipes", ApiClient.json.encodeToString(SupabaseRecipe.serializer(), recipe.toSupabase(userId)), token)
        // The link is built from this id and the import succeeds with it, so the pushed row is
        // found by the same id.
        return recipe.id
    }

    /**
     * Posts JSON with the apikey header, adding a bearer token only when one is given. Any status
     * outside 200 to 299 fails the test with the path and code; otherwise the response body is
     * returned.
     */
    private fun post(path: String, body: String, token: String?): String {
        val connection = URL(TestServer.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("apikey", "stand-in-anon-key")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        assertTrue("$path answered ${connection.responseCode}", connection.responseCode in 200..299)
        return connection.inputStream.bufferedReader().readText()
    }
}
