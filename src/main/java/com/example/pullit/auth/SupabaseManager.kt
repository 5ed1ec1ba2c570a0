/*
 * Builds and caches the app's Supabase client with Auth and Postgrest installed, reusing it as
 * long as the current application instance and ApiClient.BASE_URL stay the same. When either
 * changes, the next read of client builds a fresh one. Auth sessions are persisted by
 * PreferencesSessionManager, which stores the session as JSON in SharedPreferences, or are held in
 * memory when no application is available.
 */
package com.example.pullit.auth

import android.content.Context
import com.example.pullit.PullitApp
import com.example.pullit.service.ApiClient
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import kotlinx.serialization.json.Json

/**
 * The Supabase client (Auth and Postgrest) of the app. Its server is [ApiClient.BASE_URL], the
 * one setting that also points the app's own backend at its host.
 *
 * There is one client per application instance and server address: a process has one of each,
 * while the Robolectric host makes a new application (with fresh storage) for every test, which
 * then gets a client without the previous test's session.
 */
object SupabaseManager {

    /** The anon key that the stand-in server accepts. */
    private const val SUPABASE_ANON_KEY = "stand-in-anon-key"

    /**
     * These three fields change together under the lock in the client getter, and current is
     * reused only while the app and URL both still match.
     */
    private var current: SupabaseClient? = null
    private var currentApp: Context? = null
    private var currentUrl: String? = null

    val client: SupabaseClient
        get() = synchronized(this) {
            // If PullitApp.get() throws, the app is null and createClient falls back to an
            // in-memory session.
            val app = runCatching { PullitApp.get() }.getOrNull()
            val url = ApiClient.BASE_URL
            // The app is compared by identity and the URL by value; a match returns the cached
            // client straight out of the getter.
            current?.takeIf { currentApp === app && currentUrl == url }?.let { return it }
            createClient(url, app).also {
                current = it
                currentApp = app
                currentUrl = url
            }
        }

    private fun createClient(url: String, app: Context?): SupabaseClient =
        createSupabaseClient(supabaseUrl = url, supabaseKey = SUPABASE_ANON_KEY) {
            install(Auth) {
                // The session is kept in the app's private storage, so a restart restores it.
                // Without an application (plain JVM use) it lives in memory only.
                sessionManager = app?.let { PreferencesSessionManager(it) } ?: MemorySessionManager()
                // The code verifier is held in memory only, so it does not survive a restart.
                codeVerifierCache = MemoryCodeVerifierCache()
            }
            install(Postgrest)
        }
}

/**
 * Stores the signed-in session as JSON in the app's SharedPreferences. An unreadable stored
 * session counts as none.
 */
private class PreferencesSessionManager(private val context: Context) : SessionManager {

    /**
     * Looked up on every access; getSharedPreferences returns the same object for a given name
     * within a process.
     */
    private val prefs
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override suspend fun saveSession(session: UserSession) {
        // apply() writes to disk asynchronously, so this returns before the write has finished.
        prefs.edit().putString(KEY_SESSION, json.encodeToString(UserSession.serializer(), session)).apply()
    }

    override suspend fun loadSession(): UserSession? =
        prefs.getString(KEY_SESSION, null)?.let {
            // A stored string that fails to decode yields null, the same result as having no
            // stored session.
            runCatching { json.decodeFromString(UserSession.serializer(), it) }.getOrNull()
        }

    override suspend fun deleteSession() {
        prefs.edit().remove(KEY_SESSION).apply()
    }

    private companion object {
        const val PREFS_NAME = "supabase_auth"
        const val KEY_SESSION = "session"

        // encodeDefaults keeps the session's computed expiry time.
        val json = Json {
            // Keys the serializer does not know are skipped instead of failing the whole decode.
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }
}
