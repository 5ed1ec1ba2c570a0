package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * declare the structure of the JSON response from the categorization request
 * so kotlinx.serialization knows what to expect from the server.
 */
@Serializable
data class CategorizeGroceryCategory(
    val name: String,
    val items: List<CategorizeGroceryResponseItem>
)
