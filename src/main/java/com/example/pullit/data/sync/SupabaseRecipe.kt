package com.example.pullit.data.sync

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One row of the remote "recipes" table; serial names match snake_case JSON keys. The JSON
 * columns (nutrition, ingredients, steps, labels) travel as JSON values, the times as ISO-8601
 * strings. Nullable fields have no default, so a null is sent and clears the remote value.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SupabaseRecipe(
    val id: String,
    @SerialName("user_id")          val userId: String,
    val title: String,
    @SerialName("image_url")        val imageUrl: String?,
    @SerialName("video_url")        val videoUrl: String?,
    val description: String?,
    @SerialName("cook_time")        val cookTime: String?,
    val calories: String?,
    val servings: Int?,
    val nutrition: JsonElement?,
    val ingredients: JsonElement?,
    val steps: JsonElement?,
    @SerialName("source_url")       val sourceUrl: String?,
    val transcription: String?,
    val labels: JsonElement?,
    @SerialName("cover_image_path") val coverImagePath: String?,
    /** A cover URL that only the server sets; the client never sends it. */
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("cover_image_url")  val coverImageUrl: String? = null,
    @SerialName("gallery_urls")     val galleryUrls: List<String>?,
    val favorited: Boolean?,
    @SerialName("created_at")       val createdAt: String?,
    @SerialName("added_at")         val addedAt: String?,
    @SerialName("updated_at")       val updatedAt: String?,
)
