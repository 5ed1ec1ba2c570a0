/*
 * Acts on a tap on a generation task according to its state; a tap on a task that is neither
 * completed nor failed does nothing.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.GenerationTask

internal class RecipeGridTaskTap(
    private val task: GenerationTask,
    private val onGeneratedRecipeTap: (Recipe) -> Unit
) : () -> Unit {
    override fun invoke() {
        when {
            task.isCompleted -> {
                // A null generatedRecipe skips the callback, but the task is still removed
                // afterwards.
                task.generatedRecipe?.let(onGeneratedRecipeTap)
                BackgroundGenerationState.remove(task.id)
            }
            task.isError -> BackgroundGenerationState.remove(task.id)
            else -> Unit
        }
    }
}
