/*
 * Holds the sync engine, the auth source and a debouncing SyncScheduler in volatile fields that
 * init sets together, and forwards push and pull requests to that scheduler. A collector in the
 * scope that init creates runs on the IO dispatcher. For each non-null user id it pulls and then
 * queues a push. Remote deletes read the user id when they are called and run in the same scope,
 * and their failures are only logged. A call made before init finds null fields and returns
 * without effect.
 */
package com.example.pullit.data.sync

import com.example.pullit.auth.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The process-wide entry point to sync. PullitApp calls [init] once with the engine and the
 * AuthManager; until then every call is a no-op.
 *
 *  - [enqueuePush]: debounced push after a local write (SyncScheduler).
 *  - [pullNow] / [pushNow]: immediate pull or push for the signed-in user.
 *  - deleteX: removes a row at the server for the signed-in user, in the background.
 *
 * A sign-in (AuthManager.userId turning non-null) pulls, then pushes what was written meanwhile.
 */
object AppSyncScheduler {
    @Volatile
    private var engine: SyncEngine? = null

    @Volatile
    private var authManager: AuthManager? = null

    @Volatile
    private var scheduler: SyncScheduler? = null

    @Volatile
    private var scope: CoroutineScope? = null

    fun init(engine: SyncEngine, authManager: AuthManager) {
        // A second init (a new Application in the same process) replaces the first; the old
        // scope's collectors are cancelled so that only one scheduler pushes.
        scope?.cancel()
        // SupervisorJob keeps a failing child, such as one delete, from cancelling the sign-in
        // collector or other work in the scope.
        val newScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        this.engine = engine
        this.authManager = authManager
        this.scope = newScope
        // The user id goes in as a lambda, so each call reads the current id rather than the one
        // at init.
        this.scheduler = SyncScheduler(SyncEngineAdapter(engine), { authManager.getCurrentUserId() }, newScope)
        newScope.launch {
            authManager.userId.collect { uid ->
                if (uid != null) {
                    pullNow()
                    // Marks made while signed out were dropped, so dirty rows wait for this push.
                    enqueuePush()
                }
            }
        }
    }

    fun enqueuePush() {
        scheduler?.enqueuePush()
    }

    suspend fun pullNow() {
        scheduler?.pullNow()
    }

    suspend fun pushNow() {
        scheduler?.pushNow()
    }

    fun deleteRecipe(id: String) = deleteRemote("recipe $id") { uid -> deleteRecipe(id, uid) }

    fun deleteCookbook(id: String) = deleteRemote("cookbook $id") { uid -> deleteCookbook(id, uid) }

    fun deleteMealPlanItem(id: String) = deleteRemote("meal_plan_item $id") { uid -> deleteMealPlanItem(id, uid) }

    fun deleteGroceryItems(ids: List<String>) {
        // An empty id list makes no remote call.
        if (ids.isEmpty()) return
        deleteRemote("grocery_items $ids") { uid -> deleteGroceryItems(ids, uid) }
    }

    /**
     * Runs [block] with the user signed in at the time of the call; signed out, nothing is sent
     * and the local delete stands alone. Returns the running delete, or null when none was sent.
     */
    private fun deleteRemote(what: String, block: suspend SyncEngine.(String) -> Unit): Job? {
        val engine = engine ?: return null
        val scope = scope ?: return null
        // The id is read here, not inside the coroutine, so a sign-out right after the call still
        // deletes under the user who made the change.
        val uid = authManager?.getCurrentUserId() ?: return null
        return scope.launch {
            runCatching { engine.block(uid) }
                .onFailure { System.err.println("[AppSyncScheduler] delete $what failed: ${it.message}") }
        }
    }
}
