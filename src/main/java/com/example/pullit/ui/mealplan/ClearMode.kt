package com.example.pullit.ui.mealplan

/**
 * Private, so these two modes can only be named within this file.
 */
private enum class ClearMode { BOUGHT, ALL }
