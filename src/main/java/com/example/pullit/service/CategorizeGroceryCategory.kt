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

/**
 * One grocery item in a category, named exactly as it was sent, so it can be matched back to
 * its GroceryItem by name.
 */
@Serializable
data class CategorizeGroceryResponseItem(
    val name: String
)
