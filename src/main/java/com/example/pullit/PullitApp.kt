package com.example.pullit

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ImportDispatcher
import com.example.pullit.service.PendingImportResumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Application entry point. Owns process-scoped long-lived singletons
 * (the AuthManager and the PendingImportStore) and wires up sync and
 * pending-import resumption on start.
 */
class PullitApp : Application() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var authManager: AuthManager
        private set

    /**
     * Store of pending share imports, drained by [PendingImportResumer].
     */
    lateinit var pendingImportStore: PendingImportStore
        private set

    // Application-scoped coroutine scope. SupervisorJob so a single
    // failing child doesn't cancel the whole scope.
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Set first so get() works for anything built later in this method.
        instance = this

        val db = AppDatabase.getInstance(this)
        authManager = AuthManager()

        // Supplies the current user ID to ApiClient.
        ApiClient.setUserIdProvider { authManager.getCurrentUserId() }

        val syncEngine = SyncEngine(db)
        // Needs authManager, which is created above.
        AppSyncScheduler.init(syncEngine, authManager)

        // Share-then-import wiring: resumes queued imports and hands
        // them to ImportDispatcher.
        pendingImportStore = PendingImportStore(this)
        // The resumer uses the store assigned on the line above.
        PendingImportResumer(
            store = pendingImportStore,
            auth = authManager,
            dispatch = ImportDispatcher::emit,
            scope = appScope,
        ).start()

        // Pull on app foreground. Debounced in memory and fires only
        // when signed in.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Starting at zero means the first foreground always pulls. Example: starts at t and
            // t+30s give one pull; a start at t+61s pulls again.
            private var lastPullAt = 0L
            override fun onStart(owner: LifecycleOwner) {
                val now = System.currentTimeMillis()
                if (now - lastPullAt < PULL_DEBOUNCE_MS) return
                // A signed-out start leaves lastPullAt unchanged, so the first foreground after
                // sign-in pulls at once.
                if (authManager.userId.value == null) return
                lastPullAt = now
                appScope.launch { AppSyncScheduler.pullNow() }
            }
        })
    }

    /**
     * Never called on a device; a host that tears the application down (Robolectric, after each
     * test) stops its background work here, so a queued share is drained only by the live app.
     */
    override fun onTerminate() {
        appScope.cancel()
        super.onTerminate()
    }

    companion object {
        // Minimum interval between foreground-triggered pulls.
        private const val PULL_DEBOUNCE_MS: Long = 60_000L

        /**
         * Volatile, so a value written in onCreate is visible to callers on other threads.
         */
        @Volatile
        private var instance: PullitApp? = null

        fun get(): PullitApp =
            instance ?: error("PullitApp not yet created")
    }
}
