package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the remote "meal_plan_items" table; serial names match snake_case JSON keys.
 */
@Serializable
data class SupabaseMealPlanItem(
    val id: String,
    @SerialName("user_id")   val userId: String,
    @SerialName("recipe_id") val recipeId: String,
    val servings: Int?,
    @SerialName("added_at")  val addedAt: String?,
)
