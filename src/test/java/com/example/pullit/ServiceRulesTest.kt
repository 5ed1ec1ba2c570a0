/*
 * Checks two service rules without any UI. The first is how classifyHttpError and ApiClient turn
 * failures into ApiError values. The second is how StepImageMatcher attaches OCR block images to
 * recipe steps. The API checks go through the "pullit.server" system property and put the shared
 * TestServer address back afterwards, so later tests in the same JVM still reach it. The matcher
 * checks use only in-memory lists.
 */
package com.example.pullit

import com.example.pullit.data.model.Step
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ApiError
import com.example.pullit.service.OcrTextBlock
import com.example.pullit.service.StepImageMatcher
import com.example.pullit.service.classifyHttpError
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the import (J17) rests on: how ApiClient reports failures, and how OCR images find their steps.
 * Runs in Robolectric's sandbox like the app tests, so it shares their one stand-in (TestServer) instead of starting a second.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {

    /** Quota by status (429, 402) or by a body that names it; other statuses keep code and body; a non-recipe answer; no server. */
    @Test fun apiFailuresAreClassified() {
        // Status 429 alone gives QuotaExceeded, with no body at all.
        assertEquals(ApiError.QuotaExceeded, classifyHttpError(429, null))
        // 402 is quota even when its body never mentions quota.
        assertEquals(ApiError.QuotaExceeded, classifyHttpError(402, """{"error":"payment required"}"""))
        // 403 and 500 become QuotaExceeded only because the body names quota, in any letter case,
        // as "Daily quota" and "QUOTA_EXCEEDED" show.
        assertEquals(ApiError.QuotaExceeded, classifyHttpError(403, """{"message":"Daily quota used up"}"""))
        assertEquals(ApiError.QuotaExceeded, classifyHttpError(500, """{"error":"QUOTA_EXCEEDED"}"""))
        // With no quota hint, HttpError keeps the status and the raw body unchanged, and a null
        // body stays null.
        assertEquals(ApiError.HttpError(500, "boom"), classifyHttpError(500, "boom"))
        assertEquals(ApiError.HttpError(404, null), classifyHttpError(404, null))

        // Reading url starts the shared server if it is not running, and keeps the address for the
        // finally block.
        val server = TestServer.url
        // Text with no recipe in it makes the import throw NotRecipe instead of returning a
        // result.
        assertEquals(ApiError.NotRecipe, failure { ApiClient.importFromText("Just a note to self") })
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the next request is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("pullit.server", "http://127.0.0.1:$closedPort")
        try {
            // Only the error's type is checked, not its contents.
            assertTrue(failure { ApiClient.importFromLink("https://example.com/recipes/soup") } is ApiError.NetworkError)
        } finally {
            // Restored even when the assertion fails, so later tests do not talk to the closed
            // port.
            System.setProperty("pullit.server", server)
        }
    }

    /** Each step gets the image of the OCR block most like it (English words, Chinese character pairs); weak matches don't bind. */
    @Test fun ocrImagesBindToTheirSteps() {
        // The steps mix English and Chinese. Step 5 only shares "basil" with a block, which is too
        // weak a match to bind at the default threshold.
        val steps = listOf(
            Step(1, "Boil the pasta in salted water."),
            Step(2, "Fry the garlic in olive oil until golden."),
            Step(3, "把番茄切块，备用。"),
            Step(4, "鸡蛋打散后炒熟"),
            Step(5, "Serve warm with fresh basil leaves"),
        )
        // The blocks are in a different order from the steps, so a binding cannot come from
        // position.
        val blocks = listOf(
            OcrTextBlock("鸡蛋打散", "img/egg.png"),
            OcrTextBlock("fry garlic, olive oil", "img/garlic.png"),
            OcrTextBlock("番茄切块", "img/tomato.png"),
            OcrTextBlock("BOIL PASTA salted water", "img/pasta.png"),
            OcrTextBlock("basil", "img/basil.png"),
        )
        val matched = StepImageMatcher.match(steps, blocks)
        assertEquals(
            listOf(listOf("img/pasta.png"), listOf("img/garlic.png"), listOf("img/tomato.png"), listOf("img/egg.png"), emptyList()),
            matched.map { it.imageUrls },
        )
        // Matching only adds image URLs; each instruction comes back unchanged.
        assertEquals(steps.map { it.instruction }, matched.map { it.instruction })
        // Matching again adds nothing; a stricter threshold binds nothing; a best block without an image leaves the step as it is.
        assertEquals(matched, StepImageMatcher.match(matched, blocks))
        assertEquals(steps, StepImageMatcher.match(steps, blocks, threshold = 0.9))
        assertEquals(steps.take(1), StepImageMatcher.match(steps.take(1), listOf(OcrTextBlock("boil pasta salted water"), blocks[1])))
    }

    /**
     * Runs a suspending call to completion and returns what it threw, or null if it returned
     * normally, so the assertions can compare errors directly.
     */
    private fun failure(call: suspend () -> Unit): Throwable? = runCatching { runBlocking { call() } }.exceptionOrNull()
}
