/*
 * Serializable model for a version payload carrying one string field, android.
 */
package com.example.pullit.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionResponse(
    val android: String
)
