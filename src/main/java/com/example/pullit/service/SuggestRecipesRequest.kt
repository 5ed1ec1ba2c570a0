/*
 * Holds ingredient names, a count and a language as a kotlinx-serializable value.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class SuggestRecipesRequest(
    val ingredients: List<String>,
    val count: Int,
    val language: String,
)
