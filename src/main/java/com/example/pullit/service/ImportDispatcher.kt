/*
 * Maps each pending share to a background import through BackgroundGenerationState and returns the
 * id it gives for the started task.
 */
package com.example.pullit.service

import com.example.pullit.data.share.PendingImport
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.ImportKind

/**
 * Turns queued shares (handed over by [PendingImportResumer]) into background import tasks:
 * a URL as a link import, a TEXT as a text import.
 */
object ImportDispatcher {
    /**
     * Takes only the address part of a caption, from http or https in any letter case up to the
     * next whitespace. A URL share with no match is imported as its whole text.
     */
    private val httpUrl = Regex("https?://\\S+", RegexOption.IGNORE_CASE)

    /**
     * Starts the import task for [item] and returns the task id. A shared link often comes with
     * a caption, so a URL share imports its first http(s) address when it has one.
     */
    fun emit(item: PendingImport): String = when (item.kind) {
        PendingImport.Kind.URL -> BackgroundGenerationState.startImport(
            ImportKind.LINK,
            httpUrl.find(item.content)?.value ?: item.content,
        )
        PendingImport.Kind.TEXT -> BackgroundGenerationState.startImport(ImportKind.TEXT, item.content)
    }
}
