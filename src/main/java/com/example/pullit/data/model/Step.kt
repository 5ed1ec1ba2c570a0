/*
 * Serializable step holding its order and instruction text; imageUrls defaults to an empty list
 * when absent.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Step(
    val order: Int,
    val instruction: String,
    val imageUrls: List<String> = emptyList()
)
