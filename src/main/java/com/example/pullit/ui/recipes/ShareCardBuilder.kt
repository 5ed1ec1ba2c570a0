package com.example.pullit.ui.recipes

/**
 * Holds the store listing link as a compile-time constant.
 */
object ShareCardBuilder {

    /** Play Store listing of the app. */
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.pullit"
}
