/*
 * Requests a password reset for the trimmed resetEmail; success sets resetSent, and any thrown
 * exception becomes a user-facing message in errorMessage.
 */
package com.example.pullit.ui.auth

import androidx.compose.runtime.MutableState

import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.AppStrings

internal suspend fun resetPasswordRequest(
    authManager: AuthManager,
    strings: AppStrings,
    resetEmail: MutableState<String>,
    resetSent: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    try {
        authManager.resetPassword(resetEmail.value.trim())
        // Reached only when resetPassword returns without throwing.
        resetSent.value = true
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(e, strings)
    }
}
