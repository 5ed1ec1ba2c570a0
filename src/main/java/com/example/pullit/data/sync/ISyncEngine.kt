/*
 * Declares the two whole-account sync operations, both keyed by a user id.
 */
package com.example.pullit.data.sync

/**
 * What SyncScheduler drives: a full pull and a full push for one user.
 */
interface ISyncEngine {
    suspend fun pullAll(userId: String)
    suspend fun pushAll(userId: String)
}
