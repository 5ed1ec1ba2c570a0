package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A saved recipe, one row of the "recipes" table.
 *
 * The JSON columns hold encoded values: [nutritionJson] a [Nutrition], [ingredientsJson] a list of
 * [Ingredient], [stepsJson] a list of [Step], [labelsJson] a [RecipeLabels], and [cookbookIdsJson]
 * and [galleryUrlsJson] lists of strings. The parameter order is the column order that
 * RecipeDao_Impl reads positionally, so it must not change.
 *
 * [needsSync] marks a local change that has not been pushed yet; [updatedAt] is the epoch-millisecond
 * time of that change (0 when never stamped).
 */
@Entity(tableName = "recipes")
data class Recipe(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val desc: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int = 2,
    val nutritionJson: String? = null,
    val ingredientsJson: String? = null,
    val stepsJson: String? = null,
    val sourceUrl: String? = null,
    val transcription: String? = null,
    val labelsJson: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val addedAt: Long = System.currentTimeMillis(),
    val favorited: Boolean = false,
    val cookbookIdsJson: String? = null,
    val coverImagePath: String? = null,
    val galleryUrlsJson: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L,
)
