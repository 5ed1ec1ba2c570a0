package com.example.pullit.ui.mealplan

/**
 * What the grocery list's clear dialog removes: the bought items or every item.
 */
internal enum class ClearMode { BOUGHT, ALL }
