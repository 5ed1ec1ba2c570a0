/*
 * Process-wide holder of the selected language key for code that runs outside composition.
 */
package com.example.pullit.util

/**
 * The chosen language's key (data.AppLanguage.key: "system", "en", "zh-Hans" or "zh-Hant") for code
 * outside Compose: ApiClient sends it with requests and text-to-speech picks its voice from it.
 * AppSettings sets it when the stored setting loads and when it changes; PullitTheme rewrites it
 * on every composition.
 */
object AppLanguage {
    @Volatile
    var storedLanguage: String = "system"
}
