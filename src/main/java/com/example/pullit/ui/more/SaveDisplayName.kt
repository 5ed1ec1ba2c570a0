/*
 * Saves a new display name, then clears the progress flag and closes the dialog.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import com.example.pullit.auth.AuthManager

internal suspend fun saveDisplayName(
    authManager: AuthManager,
    displayName: String,
    isUpdating: MutableState<Boolean>,
    showDisplayNameDialog: MutableState<Boolean>
) {
    // If this throws, the exception reaches the caller before either flag below is reset.
    authManager.updateDisplayName(displayName)
    isUpdating.value = false
    showDisplayNameDialog.value = false
}
