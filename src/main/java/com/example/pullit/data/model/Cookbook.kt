package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User-defined cookbook grouping.
 *
 * [recipeIdsJson] is a JSON-encoded list of the recipe ids included in this cookbook.
 */
@Entity(tableName = "cookbooks")
data class Cookbook(
    @PrimaryKey
    val id: String,
    val title: String,
    val recipeIdsJson: String? = null,
    val tagsJson: String? = null,
    val sortOrder: Int = 0,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L,
)
