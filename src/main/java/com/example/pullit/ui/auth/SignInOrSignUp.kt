package com.example.pullit.ui.auth

import android.util.Log

import androidx.compose.runtime.MutableState

import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.AppStrings

internal suspend fun signInOrSignUp(
    authManager: AuthManager,
    strings: AppStrings,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isSignUp: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    emailSignUpSuccess: MutableState<Boolean>,
) {
    // Clears any earlier error so a stale message is not shown during or after this attempt.
    isLoading.value = true; errorMessage.value = null
    try {
        if (!isSignUp.value)
            // Only the email is trimmed; the password is passed exactly as typed.
            authManager.signIn(email.value.trim(), password.value)
        else {
            val hasSession = authManager.signUp(
                email.value.trim(), password.value
            )
            // emailSignUpSuccess (the "Check your email" notice) is set only when signUp reports
            // no session, i.e. the account waits for email verification; with a session the user
            // is signed in and the flag is left unchanged.
            if (!hasSession) emailSignUpSuccess.value = true
        }
    } catch (e: Exception) {
        Log.e("AuthScreen", "Auth error: ${e::class.simpleName}: ${e.message}", e)
        errorMessage.value = friendlyAuthError(e, strings)
    }
    // Reached after success and after any caught Exception.
    isLoading.value = false
}
