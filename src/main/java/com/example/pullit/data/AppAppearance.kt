package com.example.pullit.data

/** Light or dark look of the app; SYSTEM follows the device's dark-mode setting. */
enum class AppAppearance { SYSTEM, LIGHT, DARK }
