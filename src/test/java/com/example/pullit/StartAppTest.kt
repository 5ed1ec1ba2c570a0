/*
 * Launches MainActivity with no user set up and checks that it opens on the sign-in screen, then
 * prints every text on that screen. Only the test server is started first; AppTestSupport.prepare
 * is not called.
 */
package com.example.pullit

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import com.example.pullit.ui.EnglishStrings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the stand-in server, then PullitApp and MainActivity under Robolectric; prints the
 * texts of the first screen. Signed out, that is the sign-in screen (J1's gate).
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    /**
     * Touching url starts the shared server before the rule launches the activity.
     */
    init { TestServer.url }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnTheSignInScreen() {
        // Waits up to 10 seconds for the sign-in text to be composed before checking anything
        // else.
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText(EnglishStrings.authSignIn)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText(EnglishStrings.authTagline).assertExists()
        // Walks the semantics tree level by level from each root, stopping at a level with no
        // children, and collects every Text value found.
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        }
        println("Pullit started; the first screen shows:")
        texts.forEach { println("  $it") }
    }
}
