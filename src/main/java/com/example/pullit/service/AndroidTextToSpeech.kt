/*
 * Wraps the Android TextToSpeech engine behind ITextToSpeech. init creates the engine and reports
 * through onReady whether it started. Until init has run, and again after shutdown, the other
 * methods do nothing and speak returns false. shutdown clears the engine, so a later init builds a
 * new one.
 */
package com.example.pullit.service

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Android implementation of ITextToSpeech.
 */
class AndroidTextToSpeech(
    private val context: Context
) : ITextToSpeech {

    /**
     * Null before init and after shutdown; each method checks it with a safe call.
     */
    private var tts: TextToSpeech? = null

    // ---------------------------------------------------------
    // INIT
    // ---------------------------------------------------------

    override fun init(onReady: (Boolean) -> Unit) {
        tts = TextToSpeech(context.applicationContext) { status ->
            val success = status == TextToSpeech.SUCCESS
            if (success) {
                // Play speech as media audio
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                // Media-usage speech attributes are set only when the engine reports success.
                tts?.setAudioAttributes(attrs)
            }
            onReady(success)
        }
    }

    override fun setLanguage(locale: Locale) {
        tts?.language = locale
    }

    // ---------------------------------------------------------
    // SPEAK
    // ---------------------------------------------------------

    override fun speak(text: String, interrupt: Boolean, utteranceId: String): Boolean {
        // With interrupt, QUEUE_FLUSH drops queued utterances before this one; otherwise QUEUE_ADD
        // appends it. With no engine the result falls back to ERROR, so false is returned.
        val result = tts?.speak(
            text,
            if (interrupt) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD,
            null,
            utteranceId
        ) ?: TextToSpeech.ERROR

        return result == TextToSpeech.SUCCESS
    }

    // ---------------------------------------------------------
    // CONTROL
    // ---------------------------------------------------------

    override fun stop() {
        tts?.stop()
    }

    override fun shutdown() {
        // runCatching keeps a failing stop or shutdown from skipping the reset of tts below.
        runCatching {
            tts?.stop()
            tts?.shutdown()
        }
        tts = null
    }

    // ---------------------------------------------------------
    // LISTENER
    // ---------------------------------------------------------

    override fun setUtteranceProgressListener(listener: UtteranceProgressListener) {
        // A listener set before init is dropped, because the engine is still null then.
        tts?.setOnUtteranceProgressListener(listener)
    }
}
