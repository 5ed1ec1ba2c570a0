/*
 * Serializable wrapper that holds the list of RecognizedIngredient values in its ingredients
 * field.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class IngredientRecognitionResponse(
    val ingredients: List<RecognizedIngredient>
)
