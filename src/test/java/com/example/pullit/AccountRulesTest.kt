/*
 * Tests two helpers without launching the app: friendlyAuthError, which turns sign-in exceptions
 * into texts from EnglishStrings, and RecipePackageCodec, which exports recipes to bytes and
 * imports them back. Every input is built in memory, and the tests assert only on return values or
 * thrown exceptions.
 */
package com.example.pullit

import com.example.pullit.auth.InvalidEmailException
import com.example.pullit.data.model.Recipe
import com.example.pullit.service.RecipePackageCodec
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.auth.friendlyAuthError
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import io.ktor.client.request.HttpRequestBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The rules under sign-in errors (J2) and the recipe package (J5). */
class AccountRulesTest {
    private val s = EnglishStrings

    /**
     * Each pair holds an exception and the text it must map to. The cases run from known error
     * codes, through fallbacks on HTTP status and server message text, to network failures. An
     * IllegalStateException wrapping an IOException expects the network text, so its cause is
     * looked at, while a bare one falls to the generic text.
     */
    @Test fun friendlyAuthErrorMapsFailuresToTexts() {
        val cases = listOf(
            InvalidEmailException("x") to s.authErrorInvalidEmail,
            AuthWeakPasswordException("Password should be at least 6 characters.", 422, listOf("length")) to
                s.authErrorWeakPassword,
            AuthRestException("invalid_credentials", "Invalid login credentials", 400) to s.authErrorWrongCredentials,
            AuthRestException("user_already_exists", "User already registered", 422) to s.authErrorEmailTaken,
            AuthRestException("email_not_confirmed", "Email not confirmed", 400) to s.authErrorEmailNotVerified,
            AuthRestException("over_request_rate_limit", "Too many", 429) to s.authErrorTooManyRequests,
            // No known code: the status, then the server's message decide.
            RestException("x", "slow down", 429, "m") to s.authErrorTooManyRequests,
            RestException("invalid_grant", "Invalid login credentials", 400, "m") to s.authErrorWrongCredentials,
            AuthRestException("validation_failed", "Unable to validate email address: invalid format", 400) to
                s.authErrorInvalidEmail,
            RestException("x", "User already registered", 422, "m") to s.authErrorEmailTaken,
            RestException("x", "database exploded", 500, "m") to s.authErrorGeneric,
            HttpRequestException("offline", HttpRequestBuilder()) to s.authErrorNetworkError,
            IllegalStateException("wrapped", IOException("reset")) to s.authErrorNetworkError,
            IllegalStateException("boom") to s.authErrorGeneric,
        )
        // The exception's toString is the assertion message, so a failure names the case that
        // mapped wrongly.
        cases.forEach { (e, text) -> assertEquals("$e", text, friendlyAuthError(e, s)) }
    }

    /**
     * Sends two recipes through export and then import. It then feeds in four kinds of bad bytes,
     * and each must raise InvalidRecipePackageException.
     */
    @Test fun packageRoundTripsRecipesAndRejectsOtherFiles() {
        val soup = Recipe(
            title = "Tomato Soup", desc = "Red", cookTime = "20 min", servings = 4, favorited = true,
            ingredientsJson = """[{"name":"Tomato"}]""", labelsJson = """{"tags":["soup"]}""",
            coverImagePath = "/data/cover.jpg", createdAt = 1234L,
        )
        val bread = Recipe(title = "Bread", stepsJson = """[{"index":1,"text":"Bake"}]""")
        // Import keeps the export order, which lets the checks below read soup at index 0 and
        // bread at index 1.
        val back = RecipePackageCodec.importRecipes(RecipePackageCodec.exportRecipes(listOf(soup, bread)))

        assertEquals(listOf("Tomato Soup", "Bread"), back.map { it.title })
        val soupBack = back[0]
        assertEquals(
            listOf(soup.desc, soup.cookTime, soup.servings, soup.favorited, soup.ingredientsJson, soup.labelsJson, 1234L),
            listOf(soupBack.desc, soupBack.cookTime, soupBack.servings, soupBack.favorited, soupBack.ingredientsJson,
                soupBack.labelsJson, soupBack.createdAt),
        )
        assertEquals(bread.stepsJson, back[1].stepsJson)
        // Soup had a cover path, yet every imported recipe comes back with none and is flagged for
        // sync.
        assertTrue(back.all { it.needsSync && it.coverImagePath == null })
        assertTrue("imports get fresh ids", back.none { it.id == soup.id || it.id == bread.id })

        // Builds an in-memory zip with one entry per name-to-text pair. Closing the
        // ZipOutputStream through use writes the zip's central directory before toByteArray reads
        // the bytes.
        fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()) } }
        }.toByteArray()
        // The bad inputs, in order: bytes that are not a zip, a zip without recipes.json,
        // malformed JSON, and a manifest whose recipeCount of 3 disagrees with an empty recipe
        // list.
        listOf(
            "just some notes".toByteArray(),
            zip("notes.txt" to "hello"),
            zip("recipes.json" to "{not json"),
            zip("manifest.json" to """{"version":1,"exportedAt":0,"recipeCount":3}""", "recipes.json" to "[]"),
        ).forEach { bytes ->
            assertThrows(RecipePackageCodec.InvalidRecipePackageException::class.java) {
                RecipePackageCodec.importRecipes(bytes)
            }
        }
    }
}
