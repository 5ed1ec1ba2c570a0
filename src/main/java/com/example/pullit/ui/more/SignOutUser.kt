/*
 * Signs the current user out by suspending on the auth manager.
 */
package com.example.pullit.ui.more

import com.example.pullit.auth.AuthManager

internal suspend fun signOutUser(authManager: AuthManager) {
    authManager.signOut()
}
