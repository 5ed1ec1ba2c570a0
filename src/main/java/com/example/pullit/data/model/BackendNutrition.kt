/*
 * Serializable holder for four nutrition values kept as strings; any key missing from the input
 * decodes to null.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BackendNutrition(
    val calories: String? = null,
    val protein: String? = null,
    val fat: String? = null,
    val carbs: String? = null,
)
