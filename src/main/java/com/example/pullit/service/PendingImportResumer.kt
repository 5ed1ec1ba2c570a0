package com.example.pullit.service

import com.example.pullit.auth.AuthManager
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.viewmodel.BackgroundGenerationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Drains [PendingImportStore] one entry at a time into [dispatch] while a user
 * is signed in and fewer than [maxConcurrent] background tasks are active.
 * A drain runs on every store change and on every change of [authUserIdChanges],
 * so entries queued while signed out are dispatched once a user signs in.
 * Each entry is removed from the store before it is dispatched, so a failed
 * dispatch is logged and not retried.
 */
class PendingImportResumer(
    private val store: PendingImportStore,
    private val authUserIdProvider: () -> String?,
    private val dispatch: suspend (PendingImport) -> Unit,
    private val scope: CoroutineScope,
    private val activeCountProvider: () -> Int = { BackgroundGenerationState.activeTasks.size },
    private val maxConcurrent: Int = 2,
    private val pollIntervalMs: Long = 750,
    private val authUserIdChanges: Flow<String?> = flowOf(null),
) {
    /** Reads the signed-in user id from [auth]. */
    constructor(
        store: PendingImportStore,
        auth: AuthManager,
        dispatch: suspend (PendingImport) -> Unit,
        scope: CoroutineScope
    ) : this(store, { auth.getCurrentUserId() }, dispatch, scope, authUserIdChanges = auth.userId)

    // Volatile so a stop() on one thread is seen by a later start() on another.
    @Volatile
    private var job: Job? = null

    fun start(): Job {
        val existing = job
        // Repeated start() calls return the running job instead of launching a second collector.
        if (existing != null) return existing
        val launched = scope.launch {
            // Drain whenever the stored entries or the signed-in user change.
            combine(store.flow, authUserIdChanges) { _, _ -> }.collect {
                // Each change triggers a full drain; the loop returns only when the list is
                // empty or no user is signed in.
                drainLoop()
            }
        }
        job = launched
        return launched
    }

    fun stop() {
        job?.cancel()
        // Clearing the reference lets a later start() launch a fresh collector.
        job = null
    }

    private suspend fun drainLoop() {
        while (true) {
            val pending = store.list()
            if (pending.isEmpty()) return
            // Entries stay stored while signed out and are drained on the next sign-in or store change.
            if (authUserIdProvider() == null) return

            if (activeCountProvider() >= maxConcurrent) {
                // Wait for capacity to free up before consuming the next entry.
                kotlinx.coroutines.delay(pollIntervalMs)
                // Still full: re-read the list and poll again every pollIntervalMs rather than
                // dispatching over the limit.
                if (activeCountProvider() >= maxConcurrent) continue
            }

            val next = pending.first()
            store.remove(next.id)
            try {
                dispatch(next)
            } catch (t: Throwable) {
                // A failure only skips this entry; the loop moves on to the next one.
                System.err.println("[PendingImportResumer] dispatch failed: ${t.message}")
            }
        }
    }
}
