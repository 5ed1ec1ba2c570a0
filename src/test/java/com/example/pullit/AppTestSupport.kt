/*
 * Holds the shared helpers the Robolectric app tests call. They reset per-process state, rebuild
 * settings as a restart would see them, answer the image picker, sign users up, build and store
 * recipes, read server rows and wait on Compose nodes. Each test calls prepare from its
 * constructor, before its compose rule starts the activity. Helpers that reach the database or
 * auth always go through the current Application.
 */
package com.example.pullit

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.robolectric.Shadows
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import android.content.ContextWrapper
import com.example.pullit.data.AppSettings
import java.io.File
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.markDirty
import com.example.pullit.viewmodel.BackgroundGenerationState
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Shared steps of the app tests: the running app, a fresh signed-in user, recipes in its database. */
object AppTestSupport {
    /**
     * This is a getter, so each call returns the Application of the test that is currently
     * running.
     */
    val app: PullitApp get() = ApplicationProvider.getApplicationContext()
    val db: AppDatabase get() = AppDatabase.getInstance(app)

    /**
     * Points the app at the stand-in and empties the per-process database left by an earlier test.
     * AndroidViewModelFactory keeps the first test's Application in a static; later tests need theirs.
     * Background import tasks are process-wide too.
     */
    fun prepare() {
        // Reading url initializes the TestServer object before the app needs its address.
        TestServer.url
        // _instance is private, so it is reached by reflection; setting it to null makes the next
        // lookup create a new factory.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        BackgroundGenerationState.tasks.value.forEach { BackgroundGenerationState.remove(it.id) }
        // Room refuses to run clearAllTables on the main thread, so it runs blocking on the IO
        // dispatcher.
        runBlocking(kotlinx.coroutines.Dispatchers.IO) { db.clearAllTables() }
    }

    /** A restart: the app's files as they are on disk, read by a new AppSettings as a new process would. */
    fun restartedSettings(): AppSettings {
        // createTempFile followed by delete and mkdirs turns a unique temp name into an empty
        // directory to copy into.
        val dir = File.createTempFile("restart", "").apply { delete(); mkdirs() }
        app.filesDir.copyRecursively(dir)
        // The wrapper returns itself as the application context and the copy as filesDir, so
        // AppSettings sees only the copied files.
        return AppSettings.getInstance(object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getFilesDir(): File = dir
        })
    }

    /** Answers the screen's image picker (the next activity started for a result) with a small red PNG; returns its request. */
    fun ComposeTestRule.answerImagePicker(activity: Activity): Intent {
        val photo = File.createTempFile("dish", ".png")
        // A 16x16 image with every pixel set to 0xFF0000, which is pure red in TYPE_INT_RGB.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 16) for (y in 0 until 16) setRGB(x, y, 0xFF0000)
        }, "png", photo)
        lateinit var request: Intent
        // The picker must already have been launched, because nextStartedActivityForResult takes
        // its intent. receiveResult then delivers the file Uri as though the user had picked it.
        runOnUiThread {
            val shadow = Shadows.shadowOf(activity)
            request = shadow.nextStartedActivityForResult.intent
            shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        return request
    }

    /** Signs a new user up through the app's AuthManager (the stand-in answers with a session). */
    fun signUpNewUser(password: String = "secret123"): String {
        // A random eight-character prefix keeps every sign-up email unused across the tests that
        // share the server.
        val email = "cook-${UUID.randomUUID().toString().take(8)}@example.com"
        runBlocking { app.authManager.signUp(email, password) }
        return email
    }

    /**
     * Builds an unsaved Recipe whose ingredients and steps are JSON-encoded, with the steps
     * numbered from 1.
     */
    fun recipe(
        title: String,
        ingredients: List<Ingredient> = listOf(Ingredient("Tomato", "2")),
        steps: List<String> = listOf("Chop the tomato."),
        cookTime: String? = null,
        calories: String? = null,
        labelsJson: String? = null,
        addedAt: Long = System.currentTimeMillis(),
    ) = Recipe(
        title = title,
        cookTime = cookTime,
        calories = calories,
        ingredientsJson = Json.encodeToString(ingredients),
        stepsJson = Json.encodeToString(steps.mapIndexed { i, s -> Step(i + 1, s) }),
        labelsJson = labelsJson,
        addedAt = addedAt,
    )

    /** Saves recipes as the app's own writes do: dirty, so a pull keeps them and a push sends them. */
    fun save(vararg recipes: Recipe) = runBlocking { db.recipeDao().upsertAll(recipes.map { it.markDirty() }) }

    /** The stand-in's rows of [table] matching [filter], read with the anon key (the app's effect, seen at the server). */
    fun serverRows(table: String, filter: String): JsonArray {
        // The filter is appended without encoding, so callers pass a ready PostgREST query such as
        // column=eq.value.
        val conn = URL("${TestServer.url}/rest/v1/$table?$filter").openConnection() as HttpURLConnection
        conn.setRequestProperty("apikey", "stand-in-anon-key")
        // The response body must be a JSON array, because jsonArray throws on anything else.
        return conn.inputStream.use { Json.parseToJsonElement(it.readBytes().decodeToString()).jsonArray }
    }

    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) = waitFor(hasText(text), timeoutMs)

    /**
     * Polls the unmerged tree, so text inside merged rows is still found. The wait fails after
     * timeoutMs, 20 s by default.
     */
    fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) =
        waitUntil(timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}
