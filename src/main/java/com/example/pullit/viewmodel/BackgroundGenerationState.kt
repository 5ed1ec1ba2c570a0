/*
 * Process-wide registry of import tasks. startImport appends a GenerationTask to tasks and
 * launches its request. The job drives a progress ticker, then either saves the recipe and marks
 * the task completed or marks it failed. jobs maps each task id to its running Job, so remove can
 * cancel it. retry relaunches a failed task under the same id, and updateTask is the only path
 * that changes a task after it has been added.
 */
package com.example.pullit.viewmodel

import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiClient
import com.example.pullit.service.toRecipe
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * The running and finished import tasks of the process. Each import runs on this object's own
 * scope, so it outlives the screen that started it; its finished recipe is saved dirty and a
 * push is scheduled.
 */
object BackgroundGenerationState {

    /**
     * SupervisorJob keeps one failed import from cancelling the others. The scope itself is never
     * cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A concurrent map, because it is written both by callers and by completion handlers that run
     * on IO threads.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    private val _tasks = MutableStateFlow<List<GenerationTask>>(emptyList())
    val tasks: StateFlow<List<GenerationTask>> = _tasks.asStateFlow()

    /** Tasks still generating: neither completed nor failed. */
    val activeTasks: List<GenerationTask>
        get() = _tasks.value.filter { !it.isCompleted && !it.isError }

    /** Starts an import of [content] (a link or a text) or of [imageBytes] (a photo); returns the task id. */
    fun startImport(kind: ImportKind, content: String, imageBytes: ByteArray? = null): String {
        // The pending title is the first non-blank line, trimmed and cut to 60 characters: "\n
        // Soup link\n" gives "Soup link". Empty content, such as a photo import, gives null.
        val task = GenerationTask(
            id = UUID.randomUUID().toString(),
            pendingTitle = content.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }?.take(60),
            kind = kind,
            content = content,
            imageBytes = imageBytes,
        )
        // The task is added before its launch, so updateTask can already find it on the first
        // tick.
        _tasks.update { it + task }
        launch(task)
        return task.id
    }

    /** Runs a failed task's request again under the same id. */
    fun retry(id: String) {
        // Only failed tasks can be retried; running, completed and unknown ids are ignored.
        val task = _tasks.value.firstOrNull { it.id == id && it.isError } ?: return
        updateTask(id) { it.copy(progress = 0f, isError = false, error = null) }
        // Relaunches with the task read before the update. The copy changed only progress and
        // error fields, so kind, content and imageBytes are the same.
        launch(task)
    }

    /** Drops a task, stopping it if it still runs. */
    fun remove(id: String) {
        // The cancelled job rethrows its CancellationException, so it never marks the task as
        // failed. Any later updateTask for the removed id matches nothing.
        jobs.remove(id)?.cancel()
        _tasks.update { list -> list.filterNot { it.id == id } }
    }

    private fun launch(task: GenerationTask) {
        val job = scope.launch {
            // Progress creeps towards 0.9 while the request runs; the answer sets it to 1.
            val ticker = launch {
                while (isActive) {
                    delay(300)
                    updateTask(task.id) { it.copy(progress = it.progress + (0.9f - it.progress) * 0.1f) }
                }
            }
            try {
                val answer = when (task.kind) {
                    ImportKind.LINK -> ApiClient.importFromLink(task.content.trim())
                    ImportKind.TEXT -> ApiClient.importFromText(task.content.trim())
                    // A photo import without bytes throws here, and the catch below turns that
                    // into a failed task.
                    ImportKind.PHOTO -> ApiClient.importFromPhoto(
                        task.imageBytes ?: throw IllegalArgumentException("No image to import"),
                    )
                }
                val recipe = answer.toRecipe().markDirty()
                AppDatabase.getInstance(PullitApp.get()).recipeDao().upsert(recipe)
                AppSyncScheduler.enqueuePush()
                // The ticker is stopped before progress is set to 1.
                ticker.cancel()
                updateTask(task.id) {
                    it.copy(
                        progress = 1f,
                        isCompleted = true,
                        generatedRecipe = recipe,
                        pendingTitle = recipe.title,
                        pendingCoverUrl = recipe.imageUrl,
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that a cancellation from remove is not recorded as a failure.
                throw error
            } catch (error: Throwable) {
                ticker.cancel()
                updateTask(task.id) { it.copy(isError = true, error = error) }
            }
        }
        // If the job has already finished, invokeOnCompletion runs at once and removes the entry.
        // The two-argument remove deletes the entry only while it still maps to this job, so an
        // old job cannot evict the job of a later retry.
        jobs[task.id] = job
        job.invokeOnCompletion { jobs.remove(task.id, job) }
    }

    private fun updateTask(id: String, change: (GenerationTask) -> GenerationTask) {
        // An id that is no longer in the list leaves the list unchanged.
        _tasks.update { list -> list.map { if (it.id == id) change(it) else it } }
    }
}
