/*
 * Serializable ingredient whose name, amount and section default to null.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BackendIngredient(
    val name: String? = null,
    val amount: String? = null,
    val section: String? = null
)
