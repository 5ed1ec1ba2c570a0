/*
 * Serializable recipe step whose order and instruction both decode to null when missing.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BackendStep(
    val order: Int? = null,
    val instruction: String? = null,
)
