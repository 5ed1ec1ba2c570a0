package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * One AI recipe suggestion for a list of ingredients. [matchScore] is the share of the recipe's
 * ingredients the user has, from 0.0 to 1.0. Every field but [title] has a default, so the server
 * may omit it.
 */
@Serializable
data class RecipeRecommendation(
    val title: String,
    val description: String = "",
    val calories: String? = null,
    val ingredients: List<String> = emptyList(),
    val steps: List<String> = emptyList(),
    val matchScore: Double = 0.0,
)
