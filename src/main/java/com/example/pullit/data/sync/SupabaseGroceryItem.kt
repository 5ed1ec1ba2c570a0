/*
 * Serializable grocery item row whose snake_case keys user_id and from_recipes map to camelCase
 * properties.
 */
package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because category and fromRecipes have defaults, JSON that lacks those keys still decodes, giving
 * null and an empty list.
 */
@Serializable
data class SupabaseGroceryItem(
    val id: String,
    @SerialName("user_id")      val userId: String,
    val name: String,
    val amount: String,
    val checked: Boolean,
    val category: String? = null,
    @SerialName("from_recipes") val fromRecipes: List<String> = emptyList(),
)
