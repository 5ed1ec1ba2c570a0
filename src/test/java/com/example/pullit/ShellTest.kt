/*
 * Checks that a signed-in user lands on the recipe grid and that each bottom tab opens its screen.
 * A recipe is saved before signing up so the grid has a known title to wait for. Each tab is
 * recognised by a text from EnglishStrings expected on its screen, so a tab that fails to switch
 * leaves the wait timing out.
 */
package com.example.pullit

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.ui.EnglishStrings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Runs before the compose rule launches MainActivity.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** J1: signed in, the app shows All Recipes and each of the four tabs opens its screen. */
    @Test fun signedInShellOpensEveryTab() {
        // Saved before sign-up, so the grid already has this title to show once the user is in.
        AppTestSupport.save(AppTestSupport.recipe("Tomato Soup"))
        AppTestSupport.signUpNewUser()
        compose.waitForText("Tomato Soup")
        compose.onNodeWithText(EnglishStrings.tabCookbooks).performClick()
        compose.waitForText(EnglishStrings.noCookbooksYet)
        compose.onNodeWithText(EnglishStrings.tabMealPlan).performClick()
        compose.waitForText(EnglishStrings.mealPlanEmptyTitle)
        compose.onNodeWithText(EnglishStrings.tabMore).performClick()
        compose.waitForText(EnglishStrings.signOut)
        // Returning to Recipes must show the grid again with the same recipe.
        compose.onNodeWithText(EnglishStrings.tabRecipes).performClick()
        compose.waitForText("Tomato Soup")
    }
}
