/*
 * Exercises cooking mode end to end through MainActivity under Robolectric, and separately the
 * TextToSpeechController's queueing rules against a hand-made ITextToSpeech. The UI test saves a
 * recipe and signs up before anything is clicked. It then drives the step pager by test tags and
 * reads what was spoken from Robolectric's ShadowTextToSpeech. The controller test calls the
 * captured onReady callback by hand, so the order of speak, stop, readiness and shutdown is
 * entirely in the test's control.
 */
package com.example.pullit

import android.speech.tts.UtteranceProgressListener
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.pullit.AppTestSupport.waitForText
import com.example.pullit.service.ITextToSpeech
import com.example.pullit.service.TextToSpeechController
import com.example.pullit.ui.EnglishStrings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class CookingModeTest {
    /**
     * Runs at construction, before the compose rule launches MainActivity, so the shared setup is
     * in place when the activity starts.
     */
    init { AppTestSupport.prepare() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** J16: from a recipe's detail, step through the pager, read a step aloud, leave and the engine is shut down. */
    @Test fun cookingModePagesStepsReadsAloudAndShutsDown() {
        // Three steps, so the counter runs from 1 / 3 to 3 / 3. Each step's text is also what the
        // assertions and the spoken-text check look for.
        val steps = listOf("Boil the water.", "Cook the pasta for ten minutes.", "Drain and serve.")
        AppTestSupport.save(AppTestSupport.recipe("Pasta Night", steps = steps))
        AppTestSupport.signUpNewUser()
        compose.waitForText("Pasta Night")
        compose.onNodeWithText("Pasta Night").performClick()
        compose.waitForText(EnglishStrings.startCooking)
        compose.onNodeWithText(EnglishStrings.startCooking).performClick()
        compose.waitForText("1 / 3")
        // The heading is the localized step prefix plus the one-based step number, so the first
        // page shows the prefix followed by 1.
        compose.onNodeWithText("${EnglishStrings.recipeDetailStepPrefix} 1").assertIsDisplayed()
        compose.onNodeWithText(steps[0]).assertIsDisplayed()

        compose.onNodeWithTag("cookingNextStep").performClick()
        compose.waitForText("2 / 3")
        compose.onNodeWithText(steps[1]).assertIsDisplayed()
        // Going forward and then back checks both directions, ending on the first step's text
        // again.
        compose.onNodeWithTag("cookingPreviousStep").performClick()
        compose.waitForText("1 / 3")
        compose.onNodeWithText(steps[0]).assertIsDisplayed()

        compose.onNodeWithTag("cookingReadAloud").performClick()
        // Fetched after the read-aloud click, as the last TextToSpeech instance Robolectric
        // recorded.
        val engine = Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Speech goes through the engine's asynchronous init, so the test polls for the first
        // step's text instead of asserting at once.
        compose.waitUntil(20_000) { engine.lastSpokenText == steps[0] }

        // Back is dispatched on the UI thread. Leaving cooking mode returns to the recipe detail,
        // where the start button shows again, and the engine must end up shut down.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText(EnglishStrings.startCooking)
        compose.waitUntil(20_000) { engine.isShutdown }
    }

    /**
     * The controller's rules: a text asked for before the engine is ready waits (the latest wins) and is read once
     * it is ready; stop() forgets a waiting text; blank texts and anything after shutdown are ignored.
     */
    @Test fun controllerQueuesUntilReadyAndForgetsOnStopAndShutdown() {
        // Keeps onReady instead of calling it, so the test decides when the engine is ready. speak
        // returns accepts and records the text only when accepted, and shutdown turns accepting
        // off.
        class FakeEngine : ITextToSpeech {
            var onReady: (Boolean) -> Unit = {}
            var accepts = false
            val spoken = mutableListOf<String>()
            var shutDown = false
            override fun init(onReady: (Boolean) -> Unit) { this.onReady = onReady }
            override fun setLanguage(locale: Locale) {}
            override fun speak(text: String, interrupt: Boolean, utteranceId: String) = accepts.also { if (it) spoken += text }
            override fun stop() {}
            override fun shutdown() { shutDown = true; accepts = false }
            override fun setUtteranceProgressListener(listener: UtteranceProgressListener) {}
        }
        val queued = FakeEngine()
        TextToSpeechController(queued).apply {
            // Both requests arrive before readiness, so only the latest one waits. The blank one
            // is dropped rather than replacing it, which is why only second is read once
            // onReady(true) fires.
            speak("first")
            speak("second")
            speak("   ")
            // Set before readiness so that the queued text's speak call succeeds and is recorded.
            queued.accepts = true
            queued.onReady(true)
            assertEquals(listOf("second"), queued.spoken)
            assertEquals(true, isSpeaking.value)
        }

        val stopped = FakeEngine()
        TextToSpeechController(stopped).apply {
            // stop() before readiness discards the waiting text, so the later onReady(true) speaks
            // nothing.
            speak("never read")
            stop()
            stopped.accepts = true
            stopped.onReady(true)
            assertEquals(emptyList<String>(), stopped.spoken)
            // After shutdown, a new request and even a repeated onReady neither speak nor mark the
            // controller ready, so isReady stays false.
            shutdown()
            speak("after shutdown")
            stopped.onReady(true)
            assertEquals(true, stopped.shutDown)
            assertEquals(emptyList<String>(), stopped.spoken)
            assertEquals(false, isReady.value)
        }
    }
}
