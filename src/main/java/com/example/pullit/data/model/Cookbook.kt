package com.example.pullit.data.model

/**
 * User-defined cookbook grouping.
 *
 * [recipeIdsJson] is a JSON-encoded list of the recipe ids included in this cookbook.
 */
data class Cookbook(
    val id: String,
    val title: String,
    val recipeIdsJson: String? = null,
    val tagsJson: String? = null,
    val sortOrder: Int = 0,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L,
)
