package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.example.pullit.viewmodel.GenerationTask

/**
 * Item content for the generation tasks shown in the grid. A task counts as still
 * generating while it is neither completed nor failed.
 */
internal class RecipeGridGeneratingItem(
    private val items: List<GenerationTask>,
    private val onTaskTap: (GenerationTask) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid's item count must match this list, or this lookup throws.
        val task = items[index]
        // A completed or failed task is not generating; only a task with neither flag set is.
        val isGenerating = !task.isCompleted && !task.isError
        GeneratingRecipeCard(
            isGenerating = isGenerating,
            generatedRecipe = task.generatedRecipe,
            progress = task.progress,
            pendingTitle = task.pendingTitle,
            pendingCoverUrl = task.pendingCoverUrl,
            onGeneratedRecipeClick = { onTaskTap(task) }
        )
    }
}
