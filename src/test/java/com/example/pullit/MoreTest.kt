/*
 * Covers the More tab. Appearance and language changes are checked on the live window and then in
 * settings read back from disk. Recipes are exported to a zip and imported again, and the privacy
 * and support rows are checked. Each test starts with openMore, which signs up and opens the tab.
 * Results the app reports as toasts are read from Robolectric's ShadowToast by waitForToast. The
 * document pickers the app launches are answered by answerPicker, which links a content Uri to a
 * temp file for both writing and reading, so the same zip can be exported and later imported.
 */
package com.example.pullit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.core.view.WindowCompat
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.ChineseStrings
import com.example.pullit.ui.EnglishStrings
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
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
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class MoreTest {
    /**
     * Declared before the rule, so prepare() runs before MainActivity starts.
     */
    init { AppTestSupport.prepare() }

    // A StandardTestDispatcher runs the screen's coroutines on the main thread, as on a device (after a
    // withContext(IO) the rule's default dispatcher resumes on the IO thread, where a Toast can't be made).
    // Its scroll actions don't run inside performScrollTo, so the screen is tall enough for all of More.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    private val s = EnglishStrings
    /**
     * A getter, so each use fetches the dao from AppTestSupport.db at the time of use.
     */
    private val recipeDao get() = AppTestSupport.db.recipeDao()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickTag(tag: String) = compose.onNodeWithTag(tag).performClick()
    /**
     * Limits the match to nodes inside a dialog, so the option in an open dialog is tapped instead
     * of a row with the same text behind it.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Returns once Sign out is shown, which marks the More screen as loaded.
     */
    private fun openMore() {
        AppTestSupport.signUpNewUser()
        compose.waitForText(s.tabMore)
        click(s.tabMore)
        compose.waitForText(s.signOut)
    }

    /**
     * Turns the timeout into an AssertionError naming both the expected text and the latest toast,
     * for example: no toast "Imported 2 recipes"; the last: Import failed.
     */
    private fun waitForToast(text: String) = runCatching {
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == text }
    }.getOrElse { throw AssertionError("no toast \"$text\"; the last: ${ShadowToast.getTextOfLatestToast()}") }

    /** Answers the document picker that the app started (CreateDocument / OpenDocument) with [file]'s Uri. */
    private fun answerPicker(action: String, file: File) {
        // Both the output and the input supplier below serve the same file for this Uri, so what
        // the app writes on export can be read back on import.
        val uri = Uri.parse("content://pullit.test/${file.name}")
        shadowOf(compose.activity.contentResolver).apply {
            registerOutputStreamSupplier(uri) { file.outputStream() }
            registerInputStreamSupplier(uri) { file.inputStream() }
        }
        val shadow = shadowOf(compose.activity)
        // The picker launch may come after the click returns, so the test waits for it before
        // taking it.
        compose.waitUntil(20_000) { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        // The action must match the flow: ACTION_CREATE_DOCUMENT for export and
        // ACTION_OPEN_DOCUMENT for import.
        assertEquals(action, started.intent.action)
        // Delivers RESULT_OK with the Uri as data to the activity's result handling, as if the
        // user had chosen the file.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** J4: dark appearance and Chinese take effect at once and are read back from disk after a restart. */
    @Test fun appearanceAndLanguageKeptAcrossRestart() {
        val app = AppTestSupport.app
        try {
            openMore()
            // The window starts with light status bars, so the later change to dark can be
            // observed on it.
            assertTrue(lightStatusBars())
            click(s.appearance)
            clickInDialog(s.darkMode)
            compose.waitForText(s.darkMode)
            // The dark appearance shows on the window itself once the status bars are no longer
            // light.
            compose.waitUntil(20_000) { !lightStatusBars() }
            click(s.language)
            clickInDialog("简体中文")
            // The Chinese tab label appearing proves the language changed at once, with no
            // restart.
            compose.waitForText(ChineseStrings.tabRecipes)
            compose.onNodeWithText(ChineseStrings.signOut).assertExists()

            // A restart: the app's files as they are on disk, read by a new AppSettings in a new process.
            compose.waitUntil(20_000) {
                // restartedSettings is called again on every poll, because the files on disk may
                // be written after the screen has already changed.
                val restarted = AppTestSupport.restartedSettings()
                restarted.appearance.value == AppAppearance.DARK && restarted.language.value == AppLanguage.CHINESE
            }
        } finally { // this process's later tests share the settings file
            AppSettings.getInstance(app).setAppearance(AppAppearance.SYSTEM)
            AppSettings.getInstance(app).setLanguage(AppLanguage.SYSTEM)
        }
    }

    /**
     * Reads the light-status-bar flag through WindowCompat's insets controller for the activity's
     * window and decor view.
     */
    private fun lightStatusBars() = compose.activity.window.let {
        WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightStatusBars
    }

    /** J5: export with none, export two recipes to a zip, a non-package fails, the zip imports and syncs. */
    @Test fun exportAndImportRecipes() {
        openMore()
        clickTag("moreExport")
        // With nothing saved, export reports through a toast and starts no picker.
        waitForToast("No recipes to export")

        AppTestSupport.save(AppTestSupport.recipe("Tomato Soup"), AppTestSupport.recipe("Pancakes"))
        click(s.tabRecipes) // as a user would, see them saved before exporting
        compose.waitForText("Pancakes")
        click(s.tabMore)
        // A temp file with the zip suffix receives the export.
        val zip = File.createTempFile("export", ".pullitrecipe.zip")
        clickTag("moreExport")
        answerPicker(Intent.ACTION_CREATE_DOCUMENT, zip)
        waitForToast("Exported 2 recipes")
        // Reads entries until recipes.json; first() throws if the zip has none. The JSON array's
        // title fields must be exactly the two saved titles.
        val listed = ZipInputStream(zip.inputStream()).use { zin ->
            generateSequence { zin.nextEntry }.first { it.name == "recipes.json" }
            Json.parseToJsonElement(zin.readBytes().decodeToString()).jsonArray
                .map { it.jsonObject["title"]!!.jsonPrimitive.content }.toSet()
        }
        assertEquals(setOf("Tomato Soup", "Pancakes"), listed)

        // A plain text file, not a package, must make the import report failure.
        val notAPackage = File.createTempFile("notes", ".txt").apply { writeText("just some notes") }
        clickTag("moreImport")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, notAPackage)
        waitForToast("Import failed")

        // Every stored recipe is deleted first, so the two found afterwards can only come from the
        // zip.
        runBlocking { recipeDao.getAllList().forEach { recipeDao.deleteById(it.id) } }
        clickTag("moreImport")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, zip)
        waitForToast("Imported 2 recipes")
        compose.waitUntil(20_000) {
            val all = runBlocking { recipeDao.getAllList() }
            // Waits until exactly two rows exist and neither is still flagged needsSync.
            all.size == 2 && all.none { it.needsSync }
        }
        // The imported titles must match those listed in the exported zip.
        assertEquals(listed, runBlocking { recipeDao.getAllList() }.map { it.title }.toSet())
    }

    /** J6: the support row names the Telegram group, and privacy info opens with its disclosures. */
    @Test fun privacyInfoAndSupportRow() {
        openMore()
        // The support row and its group name are each found by their shown text.
        compose.onNodeWithText(s.feedbackGroup).assertExists()
        compose.onNodeWithText("Telegram").assertExists()
        click(s.privacyInfo)
        // The disclosure title appearing shows the privacy info opened.
        compose.waitForText(s.privacyDisclosureTitle)
        compose.onNodeWithText(s.privacyDisclosureLocal).assertExists()
        compose.onNodeWithText(s.privacyDisclosureEncryptedDesc).assertExists()
    }
}
