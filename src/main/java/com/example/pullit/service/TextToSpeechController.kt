/*
 * Wraps an ITextToSpeech and exposes readiness and speaking state as StateFlows for the UI. The
 * constructor starts the engine and installs a progress listener that drives isSpeaking. speak
 * tries the engine at once; if the engine refuses the text before it is ready, the text waits in a
 * single slot and is read from the ready callback. stop and shutdown clear that slot, and after
 * shutdown every call is a no-op.
 */
package com.example.pullit.service

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import com.example.pullit.util.AppLanguage
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reads texts aloud over an [ITextToSpeech] in the app's language (util.AppLanguage). The engine
 * is started when the controller is made; a text asked for before the engine is ready and not
 * accepted by it is read once the engine reports ready. [shutdown] releases the engine for good.
 */
class TextToSpeechController(private val engine: ITextToSpeech) {

    constructor(context: Context) : this(AndroidTextToSpeech(context))

    private val _isReady = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()

    @Volatile
    private var pendingText: String? = null

    @Volatile
    private var isShutdown = false

    init {
        engine.init { ready ->
            if (isShutdown) return@init
            _isReady.value = ready
            if (ready) pendingText?.let {
                pendingText = null
                speakNow(it)
            }
        }
        engine.setUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                _isSpeaking.value = true
            }

            override fun onDone(utteranceId: String?) {
                _isSpeaking.value = false
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
                _isSpeaking.value = false
            }

            override fun onStop(utteranceId: String?, interrupted: Boolean) {
                _isSpeaking.value = false
            }
        })
    }

    /** Reads [text] aloud, interrupting whatever is being read. */
    fun speak(text: String) {
        if (isShutdown || text.isBlank()) return
        // A text is held only when it was refused while not ready, and a newer one replaces it; if
        // the engine is ready and refuses, the text is dropped.
        if (!speakNow(text) && !_isReady.value) pendingText = text
    }

    /** Stops reading and forgets a text still waiting for the engine. */
    fun stop() {
        pendingText = null
        if (isShutdown) return
        engine.stop()
        _isSpeaking.value = false
    }

    fun shutdown() {
        if (isShutdown) return
        isShutdown = true
        pendingText = null
        engine.shutdown()
        _isReady.value = false
        _isSpeaking.value = false
    }

    private fun speakNow(text: String): Boolean {
        // The language is set on every read, so a change of app language takes effect with the
        // next text.
        engine.setLanguage(localeOf(AppLanguage.storedLanguage))
        val accepted = engine.speak(text, interrupt = true, utteranceId = UUID.randomUUID().toString())
        // isSpeaking turns true on acceptance, before the listener's onStart, so the UI reflects
        // the request at once.
        if (accepted) _isSpeaking.value = true
        return accepted
    }

    private fun localeOf(languageKey: String): Locale = when (languageKey) {
        "en" -> Locale.ENGLISH
        "zh-Hans" -> Locale.SIMPLIFIED_CHINESE
        "zh-Hant" -> Locale.TRADITIONAL_CHINESE
        else -> Locale.getDefault()
    }
}
