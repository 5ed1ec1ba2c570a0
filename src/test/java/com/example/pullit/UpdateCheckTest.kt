/*
 * Checks the update prompt. MainActivity shows it when the server reports a version newer than
 * APP_VERSION, and not when the version matches. The version comparison is tested on its own as
 * well. An empty compose rule lets each case launch its own activity with ActivityScenario against
 * a chosen server. The first case points "pullit.server" at an extra TestServer reporting a higher
 * version, then restores the shared address.
 */
package com.example.pullit

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.navigation.APP_VERSION
import com.example.pullit.ui.navigation.isNewerVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    init { AppTestSupport.prepare() }

    /**
     * No activity of its own, so each ActivityScenario launch can see a different server setting.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** J24: a server reporting a newer version shows the update dialog at start; one reporting the app's own does not. */
    @Test fun updateDialogOnlyForANewerServerVersion() {
        val default = System.getProperty("pullit.server")
        try {
            // Set before the launch so the version check goes to this instance.
            System.setProperty("pullit.server", TestServer.start("--version", "9.9.9"))
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForText(EnglishStrings.updateTitle)
                // Choosing Later must close the dialog.
                compose.onNodeWithText(EnglishStrings.updateLater).performClick()
                compose.onNodeWithText(EnglishStrings.updateTitle).assertDoesNotExist()
            }
        } finally {
            System.setProperty("pullit.server", default)
        }
        // Back on the shared server, whose reported version matches the app's.
        ActivityScenario.launch(MainActivity::class.java).use {
            // The version request goes out at the first composition; the sign-up and the tabs come after it.
            AppTestSupport.signUpNewUser()
            compose.waitForText(EnglishStrings.tabMore)
            // Lets pending work, including the version response, settle before checking that no
            // dialog appeared.
            compose.waitForIdle()
            compose.onNodeWithText(EnglishStrings.updateTitle).assertDoesNotExist()
        }
    }

    /** Dotted versions compare number by number; missing parts are 0 and suffixes are ignored. */
    @Test fun isNewerVersionComparesNumberByNumber() {
        // Pins APP_VERSION so the cases below know what they compare against.
        assertEquals("1.3.0", APP_VERSION)
        assertTrue(isNewerVersion("9.9.9", APP_VERSION))
        // 10 beats 9 as a number, even though "1" sorts before "9" as text.
        assertTrue(isNewerVersion("1.10.0", "1.9.2"))
        assertTrue(isNewerVersion("v1.3.1", "1.3.0"))
        // "1.3" counts as 1.3.0, so the extra ".1" makes it newer, while the next two cases are
        // equal and so not newer.
        assertTrue(isNewerVersion("1.3.0.1", "1.3"))
        assertFalse(isNewerVersion("1.3.0", "1.3.0"))
        assertFalse(isNewerVersion("1.3", "1.3.0"))
        assertFalse(isNewerVersion("1.2.9", "1.3.0"))
        // The "-beta" suffix is dropped, leaving 1.3.0, which is equal and so not newer.
        assertFalse(isNewerVersion("1.3.0-beta", "1.3.0"))
    }
}
