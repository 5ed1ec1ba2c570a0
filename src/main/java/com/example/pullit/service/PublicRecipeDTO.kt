/*
 * Types for decoding the public recipe endpoint's answer, with nested types for nutrition and
 * labels. Every field but the title may be absent and then decodes to null, lists included.
 * Callers must handle null lists as well as empty ones.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * A public recipe as `GET /api/public/recipes/{id}` answers it. Only [title] is required.
 */
@Serializable
data class PublicRecipeDTO(
    val title: String,
    val coverImage: String? = null,
    val videoUrl: String? = null,
    val description: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: PublicNutritionDTO? = null,
    val ingredients: List<PublicIngredientDTO>? = null,
    val steps: List<PublicStepDTO>? = null,
    val sourceUrl: String? = null,
    val labels: PublicLabelsDTO? = null,
    val galleryUrls: List<String>? = null,
)

/**
 * Nutrition values are whole numbers; a missing one decodes as null.
 */
@Serializable
data class PublicNutritionDTO(
    val calories: Int? = null,
    val protein: Int? = null,
    val fat: Int? = null,
    val carbs: Int? = null,
)

/**
 * Labels as the endpoint sends them; tags may be null rather than an empty list.
 */
@Serializable
data class PublicLabelsDTO(
    val cuisine: String? = null,
    val mealType: String? = null,
    val tags: List<String>? = null,
)
