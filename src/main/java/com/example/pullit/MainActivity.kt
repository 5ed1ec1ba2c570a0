package com.example.pullit

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.PublicRecipeService
import com.example.pullit.ui.navigation.AppNavigation
import com.example.pullit.ui.theme.PullitTheme
import com.example.pullit.util.RecipeLinkBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Resolved on first use from the Application, so every activity shares the one process-wide
     * AuthManager.
     */
    val authManager: AuthManager by lazy {
        (application as PullitApp).authManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            PullitTheme {
                // Initialize AuthManager once when the content is first composed
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so this runs once per composition; a recreated activity
                    // composes again and calls initialize() again.
                    authManager.initialize()
                }

                AppNavigation(authManager = authManager)
            }
        }

        // Cold-start links arrive here; links sent to an already running activity arrive through
        // onNewIntent instead.
        handleDeepLinkIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps the activity's intent property pointing at the newest intent rather than the one
        // it was launched with.
        setIntent(intent)
        handleDeepLinkIntent(intent)
    }

    /**
     * Handles recipe deep links. Runs the link through
     * [com.example.pullit.util.RecipeLinkBuilder.parseRecipeIdFromUri],
     * which returns null for links it doesn't recognise; those are ignored.
     * On match, dispatches to [PublicRecipeService.importRecipe] and posts
     * the new recipe's ID to [PublicImportDispatcher].
     *
     * A Toast surfaces failure feedback. The intent's data is cleared up
     * front so re-entry on the same intent won't re-fire the import.
     */
    private fun handleDeepLinkIntent(intent: Intent?) {
        val uriString = intent?.data?.toString() ?: return
        val recipeId = RecipeLinkBuilder.parseRecipeIdFromUri(uriString) ?: return
        // Cleared only after the link is recognised, so intents with unrecognised data keep it.
        intent.data = null

        val dao = AppDatabase.getInstance(applicationContext).recipeDao()
        // Tied to the activity's lifecycle: the import and its Toast are cancelled if the activity
        // is destroyed first.
        lifecycleScope.launch {
            try {
                val entity = PublicRecipeService.importRecipe(recipeId, dao)
                PublicImportDispatcher.emit(entity.id)
            } catch (e: PublicRecipeService.ImportError.InvalidId) {
                Toast.makeText(
                    this@MainActivity,
                    "Recipe link is invalid",
                    Toast.LENGTH_SHORT,
                ).show()
            } catch (e: PublicRecipeService.ImportError.FetchFailed) {
                Toast.makeText(
                    this@MainActivity,
                    "Couldn't fetch recipe: ${e.cause.message ?: "network error"}",
                    Toast.LENGTH_SHORT,
                ).show()
            } catch (e: PublicRecipeService.ImportError.PersistenceFailed) {
                Toast.makeText(
                    this@MainActivity,
                    "Couldn't save recipe: ${e.cause.message ?: "storage error"}",
                    Toast.LENGTH_SHORT,
                ).show()
            } catch (e: CancellationException) {
                // The activity was destroyed first: the import stops quietly.
                throw e
            } catch (e: Throwable) {
                // Fallback for any other failure; when the message is null, the exception's class
                // name is shown instead.
                Toast.makeText(
                    this@MainActivity,
                    "Recipe import failed: ${e.message ?: e.javaClass.simpleName}",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
