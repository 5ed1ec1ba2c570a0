package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * Internal to the module, for ApiClient; each property serializes under its own name as a JSON key.
 */
@Serializable
internal data class RecognizeIngredientsRequest(
    val image: String,
    val language: String
)
