package com.example.pullit.ui.more

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase

internal suspend fun deleteAccountAndClose(
    context: Context,
    authManager: AuthManager,
    isDeletingAccount: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
) {
    val db = AppDatabase.getInstance(context)
    // Failure is logged, not rethrown, so the progress flag and dialog always reset below.
    try {
        authManager.deleteAccount(db)
    } catch (e: Exception) {
        Log.e("MoreScreen", "Delete account failed", e)
    }
    isDeletingAccount.value = false
    showDeleteAccountDialog.value = false
}
