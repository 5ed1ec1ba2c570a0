/*
 * Batches push requests: enqueuePush marks data dirty, and a collector launched in the given scope
 * pushes once after debounceMs of quiet, while pullNow and pushNow sync at once. Every path skips
 * work when no user id is available and logs failures instead of throwing.
 */
package com.example.pullit.data.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SyncScheduler(
    private val engine: ISyncEngine,
    private val userIdProvider: () -> String?,
    private val scope: CoroutineScope,
    private val debounceMs: Long = 2_000L
) {
    /**
     * With replay set to 1, the latest signal stays cached, and the extra buffer lets tryEmit
     * accept signals without suspending.
     */
    private val dirtyFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 64)

    init {
        dirtyFlow
            .debounce(debounceMs)   // 最后一次操作后等待 debounceMs 毫秒
            .conflate()             // 等待期内的多次触发只保留最后一次
            .onEach {
                // The user id is read when the push fires, so a push still pending at sign-out is
                // dropped.
                val uid = userIdProvider() ?: return@onEach
                runCatching { engine.pushAll(uid) }
                    .onFailure { e ->
                        System.err.println("[SyncScheduler] pushAll failed: ${e.message}")
                    }
            }
            .launchIn(scope)
    }

    fun enqueuePush() { dirtyFlow.tryEmit(Unit) }

    suspend fun pullNow() {
        val uid = userIdProvider() ?: return
        runCatching { engine.pullAll(uid) }
            .onFailure { System.err.println("[SyncScheduler] pullAll failed: ${it.message}") }
    }

    suspend fun pushNow() {
        val uid = userIdProvider() ?: return
        runCatching { engine.pushAll(uid) }
            .onFailure { System.err.println("[SyncScheduler] pushAll failed: ${it.message}") }
    }
}
