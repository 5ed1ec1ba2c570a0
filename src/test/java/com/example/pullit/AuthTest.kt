/*
 * Runs Robolectric UI tests of authentication on MainActivity: sign-up, the wrong-password and
 * bad-email errors, password reset, sign-in, editing the display name, sign-out and account
 * deletion. Most steps go through the UI. Some setup calls AuthManager or Supabase directly to
 * skip screens, such as signing out, signing back in or deleting the user on the server. Results
 * arrive asynchronously, so after each action a test waits for a text or tag that marks the next
 * screen.
 */
package com.example.pullit

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.pullit.AppTestSupport.waitFor
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.ui.EnglishStrings
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val s = EnglishStrings

    /**
     * Replaces the whole text of the tagged field, so earlier input never mixes with the new
     * value.
     */
    private fun field(tag: String, text: String) = compose.onNodeWithTag(tag).performTextReplacement(text)
    /**
     * Scrolls to the button first, in case it sits below the visible part of the form.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Only a node inside a dialog matches, so a button with the same label behind the dialog is
     * never clicked.
     */
    private fun clickInDialog(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /** J2: sign up to the tabs; wrong password, malformed email, reset notice; sign in again. */
    @Test fun signUpSignInResetAndErrors() {
        // The random part keeps the email unused, so sign-up cannot hit the email-taken error.
        val email = "new-${UUID.randomUUID().toString().take(8)}@example.com"
        compose.waitForText(s.authSignIn)
        click(s.authSwitchToSignUp)
        field("authEmail", email)
        field("authPassword", "secret123")
        click(s.authSignUp)
        compose.waitForText(s.tabMore)

        // Signs out through AuthManager, and the UI must still return to the sign-in screen on its
        // own.
        runBlocking { AppTestSupport.app.authManager.signOut() }
        compose.waitForText(s.authSignIn)
        field("authEmail", email)
        field("authPassword", "wrong-password")
        click(s.authSignIn)
        compose.waitForText(s.authErrorWrongCredentials)

        // A malformed address gets its own text, separate from the wrong-credentials one shown
        // just before.
        field("authEmail", "not-an-email")
        field("authPassword", "secret123")
        click(s.authSignIn)
        compose.waitForText(s.authErrorInvalidEmail)

        click(s.authForgotPassword)
        field("authResetEmail", email)
        click(s.authSendResetEmail)
        compose.waitForText(s.authResetEmailSent)
        click(s.authBackToLogin)

        // The original password still works after the reset notice, because no reset link is ever
        // followed.
        field("authEmail", email)
        field("authPassword", "secret123")
        click(s.authSignIn)
        compose.waitForText(s.tabMore)
    }

    /** J3: in More, edit the display name, sign out, sign in again, delete the account. */
    @Test fun displayNameSignOutAndDeleteAccount() {
        val auth = AppTestSupport.app.authManager
        // The recipe is saved before sign-up, so the count after deletion shows that deleting the
        // account also empties the local recipes.
        AppTestSupport.save(AppTestSupport.recipe("Tomato Soup"))
        val email = AppTestSupport.signUpNewUser()
        compose.waitForText(s.tabMore)
        compose.onNodeWithText(s.tabMore).performClick()
        compose.waitForText(email)

        compose.onNodeWithTag("moreDisplayName").performScrollTo().performClick()
        field("displayNameField", "Chef Ana")
        clickInDialog(s.save)
        // The dialog is closed once its field is gone, and only then is the new name looked for on
        // More.
        compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("displayNameField")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Chef Ana").assertExists()

        compose.onNodeWithTag("moreSignOut").performScrollTo().performClick()
        clickInDialog(s.signOut)
        compose.waitForText(s.authSignIn)

        runBlocking { auth.signIn(email, "secret123") }
        compose.waitForText(s.tabMore)
        compose.onNodeWithText(s.tabMore).performClick()
        // The edited name is still shown after signing out and back in.
        compose.waitForText("Chef Ana")
        compose.onNodeWithTag("moreDeleteAccount").performScrollTo().performClick()
        clickInDialog(s.delete)
        compose.waitForText(s.authSignIn)
        compose.waitFor(hasTestTag("authEmail"))

        // After deletion no recipes remain locally, and the same credentials are now refused with
        // AuthRestException.
        assertEquals(0, runBlocking { AppTestSupport.db.recipeDao().getAllList() }.size)
        val again = runCatching { runBlocking { auth.signIn(email, "secret123") } }.exceptionOrNull()
        assertTrue("signing in to a deleted account fails: $again", again is AuthRestException)
    }

    /** J3: a delete the server refuses (the account was already deleted on another device) is reported. */
    @Test fun failedAccountDeleteIsReported() {
        AppTestSupport.signUpNewUser()
        compose.waitForText(s.tabMore)
        compose.onNodeWithText(s.tabMore).performClick()
        // Deleting the user on the server first makes the UI's own delete fail, and that failure
        // must show the generic error toast.
        runBlocking { SupabaseManager.client.postgrest.rpc("delete_user", JsonObject(emptyMap())) }
        compose.onNodeWithTag("moreDeleteAccount").performScrollTo().performClick()
        clickInDialog(s.delete)
        // Toasts are posted on the main looper, so it is idled inside every poll before the latest
        // toast is read.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == s.authErrorGeneric }
    }
}
