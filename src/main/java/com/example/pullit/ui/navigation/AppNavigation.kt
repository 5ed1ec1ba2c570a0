/*
 * Decides what the app shows for the current sign-in state and wires up every route. AppNavigation
 * collects the user id from AuthManager and renders either the sign-in screen or MainTabs.
 * Separately, it fetches the latest published version once and compares it with APP_VERSION
 * through isNewerVersion to decide on the update dialog. MainTabs owns the NavController: it draws
 * the bottom bar only on the four tab routes, maps each Screen route to its screen, and turns
 * recipe ids from PublicImportDispatcher into RecipeDetail pushes once the graph exists. Tab
 * switches go through navigateToTab so each tab keeps its own saved stack.
 */
package com.example.pullit.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.pullit.auth.AuthManager
import com.example.pullit.service.ApiClient
import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.ai.AiRecommendScreen
import com.example.pullit.ui.ai.SuggestionDetailScreen
import com.example.pullit.ui.auth.AuthScreen
import com.example.pullit.ui.components.IOSAlertDialog
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSDialogActionStyle
import com.example.pullit.ui.cooking.CookingModeScreen
import com.example.pullit.ui.import_recipe.ImportRecipeScreen
import com.example.pullit.ui.mealplan.GroceryListScreen
import com.example.pullit.ui.mealplan.MealPlanScreen
import com.example.pullit.ui.more.MoreScreen
import com.example.pullit.ui.more.PrivacyInfoScreen
import com.example.pullit.ui.recipes.CookbookDetailScreen
import com.example.pullit.ui.recipes.CookbooksScreen
import com.example.pullit.ui.recipes.RecipeDetailScreen
import com.example.pullit.ui.recipes.RecipeEditScreen
import com.example.pullit.ui.recipes.RecipesScreen
import com.example.pullit.ui.recipes.RouletteScreen
import com.example.pullit.ui.recipes.ShareCardBuilder
import kotlinx.coroutines.flow.first

/** This build's version: the number in the appVersion text ("Pullit Recipes v1.3.0" gives "1.3.0"). */
internal val APP_VERSION: String = Regex("""\d+(\.\d+)*""").find(EnglishStrings.appVersion)!!.value

/**
 * True when [latest] is a higher dotted version than [current], compared number by number
 * ("1.10.0" is newer than "1.9.2"; a missing part counts as 0, so "1.3" equals "1.3.0"). Anything
 * after a part's leading digits (such as "-beta") is ignored.
 */
internal fun isNewerVersion(latest: String, current: String): Boolean {
    // Strips surrounding spaces and one leading lowercase "v", then keeps each dot-separated
    // part's leading digits. A part without digits, such as "beta" or the empty part in "1..2",
    // becomes 0. Example: " v1.10-rc " gives [1, 10].
    fun parts(v: String) = v.trim().removePrefix("v").split('.').map { part ->
        part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }
    val a = parts(latest)
    val b = parts(current)
    // Walks the longer list, padding the shorter with zeros, and decides at the first differing
    // part. "1.10.0" against "1.9.2" gives [1,10,0] and [1,9,2], which first differ at the second
    // part; 10 > 9, so the result is true.
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    // Every part matched, so neither version is newer; "1.3" against "1.3.0" ends here.
    return false
}

/** A bottom tab: its route, its label from the string table and its icon. */
private class Tab(val screen: Screen, val label: (AppStrings) -> String, val icon: ImageVector)

/**
 * The list order is the bottom bar's item order; MainTabs also checks this list to decide on which
 * routes the bar is drawn.
 */
private val tabs = listOf(
    Tab(Screen.Recipes, { it.tabRecipes }, Icons.Outlined.RestaurantMenu),
    Tab(Screen.Cookbooks, { it.tabCookbooks }, Icons.AutoMirrored.Outlined.MenuBook),
    Tab(Screen.MealPlan, { it.tabMealPlan }, Icons.Outlined.CalendarMonth),
    Tab(Screen.More, { it.tabMore }, Icons.Outlined.MoreHoriz),
)

/**
 * The app's root: the sign-in screen while nobody is signed in, otherwise the four tabs and every
 * screen reached from them. At start it asks the server for the latest version and offers the
 * update when it is newer than [APP_VERSION].
 */
@Composable
fun AppNavigation(authManager: AuthManager) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    // A sign-in or sign-out changes this state and swaps the whole tree below between AuthScreen
    // and MainTabs.
    val userId by authManager.userId.collectAsState()

    // rememberSaveable keeps both values across activity recreation, so a fetched version is not
    // requested again and a dismissed dialog stays dismissed after a rotation.
    var latestVersion by rememberSaveable { mutableStateOf<String?>(null) }
    var updateDismissed by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so it runs once each time AppNavigation enters the composition. The null
    // check skips the call when a saved answer was restored; a failed fetch leaves null, so a
    // recreated screen tries again.
    LaunchedEffect(Unit) {
        if (latestVersion == null) {
            // No answer (offline, server error) means no dialog.
            latestVersion = runCatching { ApiClient.fetchLatestVersion() }.getOrNull()
        }
    }

    // MainTabs exists only while a user id is present, so signing out drops its NavController and
    // back stack.
    if (userId == null) {
        AuthScreen(authManager)
    } else {
        MainTabs(authManager)
    }

    // Copied into a local so the null check smart-casts for the call to isNewerVersion.
    val latest = latestVersion
    // Drawn after either branch, so it can sit over the sign-in screen as well. Every exit sets
    // updateDismissed, which hides the dialog for the rest of this saved state.
    if (!updateDismissed && latest != null && isNewerVersion(latest, APP_VERSION)) {
        IOSAlertDialog(
            onDismissRequest = { updateDismissed = true },
            title = strings.updateTitle,
            message = strings.updateMessage,
            actions = listOf(
                IOSDialogAction(strings.updateLater, IOSDialogActionStyle.Cancel) { updateDismissed = true },
                IOSDialogAction(strings.updateNow) {
                    // Set before the store is launched so the dialog closes even when no activity
                    // can open the link; runCatching absorbs that failure.
                    updateDismissed = true
                    runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(ShareCardBuilder.PLAY_STORE_URL))
                        )
                    }
                },
            ),
        )
    }
}

/** The signed-in shell: a bottom bar on the four tab screens and the NavHost with every route. */
@Composable
private fun MainTabs(authManager: AuthManager) {
    val strings = LocalStrings.current
    // The single controller for every route below; it lives exactly as long as MainTabs does.
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavHost places its first entry. For argument routes this is the pattern, such
    // as "recipe/{recipeId}", not the filled-in route.
    val currentRoute = backStackEntry?.destination?.route

    // A recipe opened from a public link (MainActivity's deep link) is shown once the import lands;
    // the replayed id is then dropped so it isn't opened again.
    LaunchedEffect(navController) {
        // Waits until the NavHost has set its graph (its first entry), so navigate() has a graph.
        navController.currentBackStackEntryFlow.first()
        // collect does not return, so this listens for the whole life of MainTabs. Each emitted id
        // pushes RecipeDetail on top of whatever screen is showing.
        PublicImportDispatcher.pendingRecipeId.collect { recipeId ->
            navController.navigate(Screen.RecipeDetail.createRoute(recipeId))
            PublicImportDispatcher.clearReplay()
        }
    }

    Scaffold(
        // The screens handle the system bars themselves; the padding below is the tab bar's.
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (tabs.any { it.screen.route == currentRoute }) {
                // Only reached on one of the four tab routes. On any pushed screen the bar slot is
                // empty, and innerPadding then adds no bottom space.
                NavigationBar {
                    tabs.forEach { tab ->
                        val label = tab.label(strings)
                        // selected compares against the route pattern, so on a tab screen exactly
                        // one item is highlighted.
                        NavigationBarItem(
                            selected = currentRoute == tab.screen.route,
                            onClick = { navController.navigateToTab(tab.screen.route) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Recipes.route,
            modifier = Modifier.padding(innerPadding),
        ) {
            // The four tab destinations take no arguments; each screen gets the controller to
            // navigate on its own.
            composable(Screen.Recipes.route) { RecipesScreen(navController) }
            composable(Screen.Cookbooks.route) { CookbooksScreen(navController) }
            composable(Screen.MealPlan.route) { MealPlanScreen(navController) }
            composable(Screen.More.route) { MoreScreen(navController, authManager) }

            // Argument routes read their id as a String; a missing argument becomes "" instead of
            // null, so the screens never receive null.
            composable(
                Screen.RecipeDetail.route,
                arguments = listOf(navArgument("recipeId") { type = NavType.StringType }),
            ) { entry ->
                RecipeDetailScreen(entry.arguments?.getString("recipeId").orEmpty(), navController)
            }
            composable(
                Screen.RecipeEdit.route,
                arguments = listOf(navArgument("recipeId") { type = NavType.StringType }),
            ) { entry ->
                RecipeEditScreen(entry.arguments?.getString("recipeId").orEmpty(), navController)
            }
            composable(
                Screen.CookingMode.route,
                arguments = listOf(navArgument("recipeId") { type = NavType.StringType }),
            ) { entry ->
                CookingModeScreen(entry.arguments?.getString("recipeId").orEmpty(), navController)
            }
            composable(
                Screen.CookbookDetail.route,
                arguments = listOf(navArgument("cookbookId") { type = NavType.StringType }),
            ) { entry ->
                CookbookDetailScreen(entry.arguments?.getString("cookbookId").orEmpty(), navController)
            }

            // Plain routes pushed over the tabs; the bottom bar is hidden on all of them.
            composable(Screen.ImportRecipe.route) { ImportRecipeScreen(navController) }
            composable(Screen.Roulette.route) { RouletteScreen(navController) }
            composable(Screen.GroceryList.route) { GroceryListScreen(navController) }
            composable(Screen.AiRecommend.route) { AiRecommendScreen(navController) }
            composable(
                Screen.SuggestionDetail.route,
                arguments = listOf(navArgument("index") { type = NavType.IntType }),
            ) { entry ->
                // The detail reads the suggestions of the AI screen below it, so it takes that
                // screen's AiRecommendViewModel from the AiRecommend back-stack entry.
                val aiEntry = remember(entry) { navController.getBackStackEntry(Screen.AiRecommend.route) }
                // With the AiRecommend entry as ViewModel store owner, viewModel() calls inside
                // resolve to that entry's instances instead of new ones scoped to this entry.
                // getBackStackEntry throws when AiRecommend is not on the stack, so this route has
                // to be pushed from above it. A missing index reads as 0.
                CompositionLocalProvider(LocalViewModelStoreOwner provides aiEntry) {
                    SuggestionDetailScreen(entry.arguments?.getInt("index") ?: 0, navController)
                }
            }
            composable(Screen.PrivacyInfo.route) { PrivacyInfoScreen(navController) }
        }
    }
}

/** Switches tabs keeping one copy of each tab on the back stack and restoring its state. */
private fun NavHostController.navigateToTab(route: String) {
    // popUpTo the graph's start (Recipes) clears everything above it and saves the state of the
    // entries it pops. launchSingleTop avoids a second copy of the target tab, and restoreState
    // brings back that tab's saved stack. Example: with Cookbooks → CookbookDetail open, going to
    // Recipes and back to Cookbooks reopens the detail.
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
