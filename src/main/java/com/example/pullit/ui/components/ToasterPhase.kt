package com.example.pullit.ui.components

/**
 * Four phases with ordinals zero to three, visible only within this file.
 */
private enum class ToasterPhase { PRESSING, WAITING, POPPING, FLOATING }
