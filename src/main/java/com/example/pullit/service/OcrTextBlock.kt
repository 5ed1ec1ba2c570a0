package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * A piece of text read by OCR from an image of the source (for instance a video frame), with the
 * URL of that image when the backend kept one. [StepImageMatcher] binds these to recipe steps.
 */
@Serializable
data class OcrTextBlock(
    val text: String,
    val imageUrl: String? = null,
)
