/*
 * Serializable ingredient record: a required name, with confidence and quantity defaulting to null
 * when absent.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RecognizedIngredient(
    val name: String,
    val confidence: Double? = null,
    val quantity: String? = null
)
