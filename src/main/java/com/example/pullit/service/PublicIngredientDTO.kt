/*
 * Holds one serializable ingredient, where only the name must be given and both amount and section
 * have defaults.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class PublicIngredientDTO(
    val name: String,
    val amount: String = "",
    val section: String? = null
)
