package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.pullit.data.model.Step
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun appendStepImage(
    context: Context,
    uri: Uri,
    steps: MutableState<List<Step>>,
    index: Int
) {
    // Saving runs on the IO dispatcher, off the caller's thread.
    val saved = withContext(Dispatchers.IO) {
        saveImage(context, uri)
    }
    // Keep the picked URI itself when the image could not be saved locally
    val finalUrl = saved ?: uri.toString()
    // The step is read again after the save, so text typed meanwhile is kept; a step removed
    // meanwhile leaves nothing to append to.
    val currentStep = steps.value.getOrNull(index) ?: return
    // Replace the list rather than mutate it, so the state sees a new value.
    val updated = steps.value.toMutableList()
    updated[index] = currentStep.copy(imageUrls = currentStep.imageUrls + finalUrl)
    steps.value = updated
}
