/*
 * Keeps a queue of pending imports as one JSON string in a Preferences DataStore. Writers decode
 * the stored list, change it and re-encode it inside a single edit, while readers observe or
 * snapshot the decoded list through flow.
 */
package com.example.pullit.data.share

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

private val Context.pendingImportsDataStore by preferencesDataStore(name = "pending_imports")

/**
 * Persisted as a JSON-encoded list of [PendingImport] under a single key in a
 * Preferences DataStore. The delegate is created from `applicationContext`.
 */
class PendingImportStore(
    private val dataStore: DataStore<Preferences>,
) {
    constructor(context: Context) : this(context.applicationContext.pendingImportsDataStore)

    // Unknown keys are ignored so entries written with extra fields still decode; defaults are
    // written out explicitly.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val serializer: KSerializer<List<PendingImport>> = ListSerializer(PendingImport.serializer())

    /** Current queue (oldest first). Emits the empty list when nothing is stored. */
    val flow: Flow<List<PendingImport>> = dataStore.data.map { prefs -> decode(prefs[KEY]) }

    private fun decode(raw: String?): List<PendingImport> {
        if (raw.isNullOrEmpty()) return emptyList()
        // A malformed value reads as empty, and the next enqueue or remove then overwrites it,
        // dropping the old entries.
        return runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }

    private fun encode(list: List<PendingImport>): String = json.encodeToString(serializer, list)

    suspend fun enqueue(pi: PendingImport) {
        // The read and write share one edit transaction, so concurrent enqueues do not lose items;
        // appending keeps the oldest first and allows duplicate ids.
        dataStore.edit { prefs ->
            val current = decode(prefs[KEY])
            prefs[KEY] = encode(current + pi)
        }
    }

    suspend fun list(): List<PendingImport> = flow.first()

    suspend fun remove(id: String) {
        dataStore.edit { prefs ->
            val current = decode(prefs[KEY])
            // Drops every entry with that id; an unknown id rewrites the list unchanged.
            prefs[KEY] = encode(current.filterNot { it.id == id })
        }
    }

    suspend fun clear() {
        dataStore.edit { prefs -> prefs.remove(KEY) }
    }

    companion object {
        internal val KEY = stringPreferencesKey("pending_imports_json")
    }
}
