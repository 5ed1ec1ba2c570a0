/*
 * Keeps the signed-in user's id, email and display name as StateFlows and runs email/password
 * sign-in, sign-up, password reset, sign-out, renaming and account deletion through the Supabase
 * Auth plugin. Every call reaches the client through a getter that notices when SupabaseManager
 * hands out a different client. When it does, the getter cancels the old session-status collector
 * and starts one on the new client, so restore, refresh and expiry events reach onSessionStatus.
 * That collector and each public call both end in applySession or applyUser, the only writers of
 * the three flows.
 */
package com.example.pullit.auth

import com.example.pullit.data.local.AppDatabase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Thrown before any request when an address is not of the form name@domain.tld. */
class InvalidEmailException(email: String) : IllegalArgumentException("Invalid email address: $email")

/**
 * Email/password account of the signed-in user, through [SupabaseManager]'s Auth. [userId],
 * [email] and [displayName] follow the session: they are set after every call here and kept in
 * step with the Auth plugin's session status (restore, refresh, expiry). The display name is the
 * `display_name` entry of the user's metadata.
 */
class AuthManager {

    /**
     * A SupervisorJob keeps one failed collector from cancelling the scope, so a later client
     * switch can still launch a new one.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _userId = MutableStateFlow<String?>(null)
    val userId: StateFlow<String?> = _userId.asStateFlow()

    private val _email = MutableStateFlow<String?>(null)
    val email: StateFlow<String?> = _email.asStateFlow()

    private val _displayName = MutableStateFlow<String?>(null)
    val displayName: StateFlow<String?> = _displayName.asStateFlow()

    /**
     * The client whose sessionStatus observeJob collects, compared by identity in the client
     * getter; both fields are only touched under the lock on this manager.
     */
    private var observedClient: SupabaseClient? = null
    private var observeJob: Job? = null

    /**
     * SupabaseManager's client, whose session status this manager follows. Should the server
     * address change, the next call follows the new client instead.
     */
    private val client: SupabaseClient
        get() {
            val current = SupabaseManager.client
            // The lock keeps two concurrent first calls from starting two collectors on the same
            // client.
            synchronized(this) {
                if (observedClient !== current) {
                    // The previous client's collector is cancelled before the new one starts, so
                    // the old client's status stops feeding the flows.
                    observeJob?.cancel()
                    observedClient = current
                    observeJob = scope.launch {
                        // The captured client, not the getter, is passed on, so onSessionStatus
                        // works on the client this job was started for.
                        current.auth.sessionStatus.collect { onSessionStatus(current, it) }
                    }
                }
            }
            return current
        }

    /**
     * Reading the getter is enough to start the status collector, so no other call is needed at
     * start-up.
     */
    init {
        // Restores a stored session at process start, off the main thread.
        scope.launch { client }
    }

    /**
     * Initializing changes nothing, so the flows keep whatever they held until the plugin settles
     * on a status.
     */
    private suspend fun onSessionStatus(client: SupabaseClient, status: SessionStatus) {
        when (status) {
            is SessionStatus.Authenticated -> applySession(status.session)
            is SessionStatus.NotAuthenticated -> applyUser(null)
            // An expired session that can't be refreshed yet (offline) still names its user; the
            // plugin keeps retrying the refresh.
            is SessionStatus.RefreshFailure ->
                if (_userId.value == null) {
                    // The stored session is read directly only while no user is shown, such as at
                    // a start without a connection; a failure here leaves the flows empty.
                    runCatching { client.auth.sessionManager.loadSession() }.getOrNull()
                        ?.let { applySession(it) }
                }
            SessionStatus.Initializing -> Unit
        }
    }

    /**
     * Snapshot for callers outside coroutines; null while signed out.
     */
    fun getCurrentUserId(): String? = _userId.value

    /** Waits until the stored session (if any) has been restored, then publishes its user. */
    suspend fun initialize() {
        // awaitInitialization suspends until the plugin has loaded any stored session, so the
        // following read does not miss it.
        client.auth.awaitInitialization()
        client.auth.currentSessionOrNull()?.let { applySession(it) }
    }

    suspend fun signIn(email: String, password: String) {
        // A malformed address throws InvalidEmailException here, before any network call is made.
        requireValidEmail(email)
        client.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        // Publishes the user at once instead of waiting for the status collector; the later status
        // event only writes the same values again.
        publishCurrentSession()
    }

    /**
     * Creates the account. Returns true when the server signed the user in at once, false when
     * the account waits for its email address to be verified (no session).
     */
    suspend fun signUp(email: String, password: String): Boolean {
        requireValidEmail(email)
        client.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // A sign-up that waits for verification leaves no current session, so this returns false
        // and the flows stay as they were.
        return publishCurrentSession()
    }

    suspend fun resetPassword(email: String) {
        requireValidEmail(email)
        client.auth.resetPasswordForEmail(email)
    }

    /**
     * Ends the session at the server and on the device. Without a connection only the device's
     * session is dropped.
     */
    suspend fun signOut() {
        // Only an HttpRequestException falls back to clearing the device's session; any other
        // exception propagates and the flows keep the user.
        try {
            client.auth.signOut()
        } catch (e: HttpRequestException) {
            client.auth.clearSession()
        }
        applyUser(null)
    }

    suspend fun updateDisplayName(name: String) {
        val user = client.auth.updateUser {
            // Written under display_name in the user metadata, the same key applyUser reads back.
            data { put("display_name", name) }
        }
        // The server's returned user is published directly, so the new name shows without another
        // fetch.
        applyUser(user)
    }

    /**
     * Deletes the account: the server's `delete_user` function removes the calling user's rows
     * and the user; then the local database is emptied and the session dropped on the device
     * (the server no longer knows it).
     */
    suspend fun deleteAccount(db: AppDatabase) {
        // An empty JSON object is sent as the arguments; if this call throws, nothing on the
        // device is deleted.
        client.postgrest.rpc("delete_user", JsonObject(emptyMap()))
        // Room refuses clearAllTables on the main thread, so it runs on the IO dispatcher.
        withContext(Dispatchers.IO) { db.clearAllTables() }
        client.auth.clearSession()
        applyUser(null)
    }

    /** Publishes the current session's user; returns whether there is a session. */
    private suspend fun publishCurrentSession(): Boolean {
        val session = client.auth.currentSessionOrNull() ?: return false
        applySession(session)
        return true
    }

    private suspend fun applySession(session: UserSession) {
        // A session without user info fetches the user from the server and stores it in the
        // session; if that fails, the flows keep their previous values rather than being cleared.
        val user = session.user
            ?: runCatching { client.auth.retrieveUserForCurrentSession(updateSession = true) }.getOrNull()
        if (user != null) applyUser(user)
    }

    private fun applyUser(user: UserInfo?) {
        _email.value = user?.email
        // A non-primitive display_name makes jsonPrimitive throw, which runCatching turns into
        // null: {"display_name":"Chef"} gives Chef, {"display_name":{"a":1}} gives null.
        _displayName.value = user?.userMetadata?.get("display_name")
            ?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        // The id is written last, so anyone reacting to a new id already finds the matching email
        // and name.
        _userId.value = user?.id
    }

    private fun requireValidEmail(email: String) {
        if (!EMAIL_PATTERN.matches(email)) throw InvalidEmailException(email)
    }

    private companion object {
        val EMAIL_PATTERN = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
    }
}
