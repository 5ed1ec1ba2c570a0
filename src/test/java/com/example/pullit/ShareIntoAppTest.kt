/*
 * Drives a plain-text share through ShareReceiverActivity and checks where it ends up: in the
 * pending import store while signed out, then among the saved recipes. Each share builds the
 * receiver with Robolectric, waits for it to finish and inspects the activity it started. The
 * compose rule keeps MainActivity running so it can pick the imports up. Waiting pumps the main
 * looper, because the app posts its work there.
 */
package com.example.pullit

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.data.share.PendingImport
import com.example.pullit.ui.share.ShareReceiverActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {
    /**
     * Runs before the rule property is created, so the store is empty before MainActivity starts
     * and no earlier test's leftovers break the single() below.
     */
    init {
        AppTestSupport.prepare()
        runBlocking { AppTestSupport.app.pendingImportStore.clear() }
    }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** J18: a link shared while signed out waits in the queue and is imported after sign-in; a text shared while signed in is imported at once. */
    @Test fun sharedContentEndsInTheGrid() {
        share("Look at this: https://example.com/recipes/garlic-butter-shrimp")
        // Signed out, the share is only queued; single() fails if it was dropped or queued twice.
        val queued = runBlocking { AppTestSupport.app.pendingImportStore.list() }.single()
        assertEquals(PendingImport.Kind.URL, queued.kind)

        // Signing up starts the queued import. The recipe title appearing and the store emptying
        // show the queued item was consumed.
        AppTestSupport.signUpNewUser()
        compose.waitForText("Garlic Butter Shrimp")
        assertEquals(emptyList<PendingImport>(), runBlocking { AppTestSupport.app.pendingImportStore.list() })

        // Now signed in, a second share must become a saved recipe.
        share("Lemon Rice\nIngredients\n- Rice 200 g\n- Lemon 1\nSteps\n1. Cook the rice.\n2. Stir in the lemon juice.")
        // Checks the database before the screen, so both the save and its display are confirmed.
        until { "Lemon Rice" in savedTitles() }
        compose.waitForText("Lemon Rice")
        // No title other than the two shared recipes was saved.
        assertEquals(setOf("Garlic Butter Shrimp", "Lemon Rice"), savedTitles())
    }

    /** Shares [text] into ShareReceiverActivity, which queues it and hands over to MainActivity with the queued id. */
    private fun share(text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // setup() runs the receiver through its lifecycle so it can read the intent and finish.
        val receiver = Robolectric.buildActivity(ShareReceiverActivity::class.java, intent).setup().get()
        until { receiver.isFinishing }
        // The shadow records started activities instead of launching them. The recorded intent
        // must target MainActivity and carry the queued id.
        val main = shadowOf(receiver).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(true, main.hasExtra(ShareReceiverActivity.EXTRA_PENDING_IMPORT_ID))
    }

    /** Waits for [condition], letting the main looper run the app's posted work meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun savedTitles() = runBlocking { AppTestSupport.db.recipeDao().getAllList() }.map { it.title }.toSet()
}
