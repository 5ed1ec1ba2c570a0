/*
 * Abstracts the text-to-speech calls that the controller makes, so it can run over the platform
 * engine or another implementation. Progress comes back through the platform's
 * UtteranceProgressListener.
 */
package com.example.pullit.service

import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * A text-to-speech engine as TextToSpeechController drives it; AndroidTextToSpeech is the one on
 * the device.
 */
interface ITextToSpeech {
    /** Starts the engine; [onReady] is called once with whether it is usable. */
    fun init(onReady: (Boolean) -> Unit)

    fun setLanguage(locale: Locale)

    /**
     * Reads [text] aloud, dropping what is queued when [interrupt] is set. Returns whether the
     * engine accepted it.
     */
    fun speak(text: String, interrupt: Boolean, utteranceId: String): Boolean

    fun stop()

    /** Releases the engine; later calls do nothing. */
    fun shutdown()

    fun setUtteranceProgressListener(listener: UtteranceProgressListener)
}
