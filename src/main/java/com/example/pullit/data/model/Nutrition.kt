package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Nutrition facts kept as text (for example "250" or "12 g"); a missing value is "".
 */
@Serializable
data class Nutrition(
    val calories: String = "",
    val protein: String = "",
    val fat: String = "",
    val carbs: String = "",
)
