package com.example.pullit.data.model

/**
 * addedAt defaults to the epoch-millisecond time at construction; pass it explicitly to keep an
 * earlier time.
 */
data class MealPlanItem(
    val id: String,
    val recipeId: String,
    val servings: Int = 1,
    val addedAt: Long = System.currentTimeMillis(),
    val needsSync: Boolean = false,
    val updatedAt: Long = 0
)
