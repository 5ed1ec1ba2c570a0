/*
 * Lists the selectable app languages, each with the string key that is stored and passed on;
 * fromKey turns a stored key back into an entry.
 */
package com.example.pullit.data

/**
 * Language of the app's texts. [key] is what AppSettings stores and what PullitTheme hands to
 * util.AppLanguage.storedLanguage for the backend and text-to-speech; SYSTEM ("system") means the
 * device's language.
 */
enum class AppLanguage(val key: String) {
    SYSTEM("system"),
    ENGLISH("en"),
    CHINESE("zh-Hans"),
    TRADITIONAL_CHINESE("zh-Hant");

    companion object {
        /** The language stored under [key], or SYSTEM for a missing or unknown key. */
        fun fromKey(key: String?): AppLanguage = entries.firstOrNull { it.key == key } ?: SYSTEM
    }
}
