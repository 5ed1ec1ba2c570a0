/*
 * One serializable row pairing a cookbook id with a recipe id, read and written under the
 * snake_case JSON keys cookbook_id and recipe_id.
 */
package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupabaseCookbookRecipe(
    @SerialName("cookbook_id") val cookbookId: String,
    @SerialName("recipe_id")   val recipeId: String,
)
