/*
 * Shuts down the given text-to-speech controller when Compose disposes the effect that returns
 * this object.
 */
package com.example.pullit.ui.cooking

import androidx.compose.runtime.DisposableEffectResult

import com.example.pullit.service.TextToSpeechController

class TtsShutdownEffect(
    private val ttsController: TextToSpeechController
) : DisposableEffectResult {
    override fun dispose() {
        ttsController.shutdown()
    }
}
