package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * Private to this file; each property serializes under its own name as a JSON key.
 */
@Serializable
private data class RecognizeIngredientsRequest(
    val image: String,
    val language: String
)
