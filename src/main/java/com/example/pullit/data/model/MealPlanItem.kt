/*
 * Room row that plans a recipe by its id, with a serving count of 1 by default.
 */
package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * addedAt takes the clock time when the object is built, not when it is inserted.
 */
@Entity(tableName = "meal_plan_items")
data class MealPlanItem(
    @PrimaryKey
    val id: String,
    val recipeId: String,
    val servings: Int = 1,
    val addedAt: Long = System.currentTimeMillis(),
    val needsSync: Boolean = false,
    val updatedAt: Long = 0
)
