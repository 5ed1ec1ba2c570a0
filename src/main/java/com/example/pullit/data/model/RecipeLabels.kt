package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * A recipe's labels; cuisine and mealType may be absent, tags defaults to an empty list.
 */
@Serializable
data class RecipeLabels(
    val cuisine: String? = null,
    val mealType: String? = null,
    val tags: List<String> = emptyList(),
) {
    /**
     * Cuisine, meal type and tags in that order, blanks dropped and each value once.
     */
    val allValues: List<String>
        get() = (listOfNotNull(cuisine, mealType) + tags).map { it.trim() }.filter { it.isNotEmpty() }.distinct()
}
