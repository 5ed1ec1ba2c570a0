package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri

/**
 * Copies the picked image into internal storage when invoked.
 */
internal class StepImageSaver(
    private val context: Context,
    private val selectedUri: Uri
) {
    /**
     * Suspends while copying and yields the resulting string.
     */
    suspend operator fun invoke(): String = copyImageToInternal(context, selectedUri)
}
