/*
 * Serializable ingredient with a name, an amount that defaults to empty, and an optional section.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Ingredient(
    val name: String,
    val amount: String = "",
    val section: String? = null
)
