package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * Representation of a recipe step in the public API response.
 */
@Serializable
data class PublicStepDTO(
    val order: Int,
    val instruction: String,
    val imageUrl: String? = null,
)
