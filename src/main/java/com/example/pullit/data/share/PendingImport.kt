/*
 * Describes one shared link or text waiting to be imported, with its own random id so that queued
 * items stay distinct.
 */
package com.example.pullit.data.share

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Content shared into the app and queued in [PendingImportStore] until it can be imported:
 * a link ([Kind.URL]) or plain text ([Kind.TEXT]).
 */
@Serializable
data class PendingImport(
    val id: String = UUID.randomUUID().toString(),
    val kind: Kind,
    val content: String,
) {
    @Serializable
    enum class Kind { URL, TEXT }
}
