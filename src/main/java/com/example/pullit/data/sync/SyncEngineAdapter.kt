/*
 * Forwards both ISyncEngine calls unchanged to the wrapped SyncEngine.
 */
package com.example.pullit.data.sync

class SyncEngineAdapter(private val engine: SyncEngine) : ISyncEngine {
    override suspend fun pullAll(userId: String) { engine.pullAll(userId) }
    override suspend fun pushAll(userId: String) { engine.pushAll(userId) }
}
