package com.example.pullit.ui.more

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.auth.friendlyAuthError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAccountAndClose(
    context: Context,
    authManager: AuthManager,
    strings: AppStrings,
    isDeletingAccount: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
) {
    val db = AppDatabase.getInstance(context)
    // Failure is logged and shown, not rethrown, so the progress flag and dialog always reset
    // below; cancellation is not a failure and propagates.
    try {
        authManager.deleteAccount(db)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("MoreScreen", "Delete account failed", e)
        // A toast needs the main thread, whichever thread the failure resumed on.
        withContext(Dispatchers.Main) { Toast.makeText(context, friendlyAuthError(e, strings), Toast.LENGTH_SHORT).show() }
    }
    isDeletingAccount.value = false
    showDeleteAccountDialog.value = false
}
