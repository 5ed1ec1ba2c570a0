package com.example.pullit.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * App settings kept across restarts in a Preferences DataStore: appearance, language and the
 * user's cookbook order. One instance per application (so one DataStore per file); the stored
 * values are read once when it is created, so the first frame already shows them. Setters update
 * the StateFlows at once and write to disk in the background, one write after another in the
 * order they were made.
 */
class AppSettings private constructor(private val appContext: Context) {

    // DataStore allows one instance per file in a process: a new application object on the same
    // files (the test host makes one per test) reuses the store already open there.
    private val dataStore: DataStore<Preferences> = appContext.preferencesDataStoreFile("settings").let { file ->
        synchronized(dataStores) { dataStores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } } }
    }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val stored: Preferences = runBlocking { dataStore.data.first() }

    private val _appearance = MutableStateFlow(
        AppAppearance.entries.firstOrNull { it.name == stored[APPEARANCE] } ?: AppAppearance.SYSTEM
    )
    val appearance: StateFlow<AppAppearance> = _appearance.asStateFlow()

    private val _language = MutableStateFlow(AppLanguage.fromKey(stored[LANGUAGE]))
    val language: StateFlow<AppLanguage> = _language.asStateFlow()

    /** Cookbook ids in the order the user dragged them into; null until they reorder once. */
    private val _cookbookOrder = MutableStateFlow(
        stored[COOKBOOK_ORDER]?.let { runCatching { Json.decodeFromString(idListSerializer, it) }.getOrNull() }
    )
    val cookbookOrder: StateFlow<List<String>?> = _cookbookOrder.asStateFlow()

    init {
        com.example.pullit.util.AppLanguage.storedLanguage = _language.value.key
    }

    fun setAppearance(appearance: AppAppearance) {
        _appearance.value = appearance
        scope.launch { dataStore.edit { it[APPEARANCE] = appearance.name } }
    }

    fun setLanguage(language: AppLanguage) {
        _language.value = language
        com.example.pullit.util.AppLanguage.storedLanguage = language.key
        scope.launch { dataStore.edit { it[LANGUAGE] = language.key } }
    }

    fun setCookbookOrder(ids: List<String>) {
        _cookbookOrder.value = ids
        val encoded = Json.encodeToString(idListSerializer, ids)
        scope.launch { dataStore.edit { it[COOKBOOK_ORDER] = encoded } }
    }

    companion object {
        private val APPEARANCE = stringPreferencesKey("appearance")
        private val LANGUAGE = stringPreferencesKey("language")
        private val COOKBOOK_ORDER = stringPreferencesKey("cookbook_order")
        private val idListSerializer = ListSerializer(String.serializer())
        private val dataStores = HashMap<String, DataStore<Preferences>>()

        @Volatile
        private var instance: AppSettings? = null

        fun getInstance(context: Context): AppSettings {
            val appContext = context.applicationContext
            instance?.takeIf { it.appContext === appContext }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.appContext === appContext }
                    ?: AppSettings(appContext).also { instance = it }
            }
        }
    }
}
