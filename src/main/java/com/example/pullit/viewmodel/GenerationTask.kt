package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

/** What an import task reads its recipe from. */
enum class ImportKind { LINK, TEXT, PHOTO }

/**
 * One background import as the recipe grid and the import screen show it. While neither
 * [isCompleted] nor [isError] is set it is generating, with [progress] in 0..1. The request
 * ([kind], [content], [imageBytes]) is kept so a failed task can be retried.
 */
data class GenerationTask(
    val id: String,
    val progress: Float = 0f,
    val pendingTitle: String? = null,
    val pendingCoverUrl: String? = null,
    val isCompleted: Boolean = false,
    val isError: Boolean = false,
    val generatedRecipe: Recipe? = null,
    val error: Throwable? = null,
    val kind: ImportKind = ImportKind.TEXT,
    val content: String = "",
    val imageBytes: ByteArray? = null,
)
