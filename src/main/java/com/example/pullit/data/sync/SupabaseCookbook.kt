package com.example.pullit.data.sync

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the remote "cookbooks" table; its recipes are rows of cookbook_recipes. A null
 * [createdAt] is never sent, so the server keeps the creation time it first stored.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SupabaseCookbook(
    val id: String,
    @SerialName("user_id")    val userId: String,
    val title: String,
    val tags: List<String>,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String?,
)
