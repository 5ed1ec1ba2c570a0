/*
 * Builds the More tab as a scrolling column of list sections made of MoreRow rows, with every
 * dialog driven by boolean state holders kept in MoreScreen. Tapping a row only flips its flag;
 * the dialogs drawn after the Scaffold read those flags and start suspending helpers on the
 * screen's coroutine scope. Export happens in two stages: exportRecipes is handed the
 * create-document launcher and pendingExportBytes, and the launcher's callback takes whatever
 * bytes are pending, clears them, and writes only when both a uri and bytes exist. Appearance and
 * language choices go straight to AppSettings, whose flows feed the row labels back through
 * recomposition.
 */
package com.example.pullit.ui.more

import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileOpen
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.auth.friendlyAuthError
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSAlertDialog
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSDialogActionStyle
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSListSection
import com.example.pullit.ui.components.IOSListSectionScope
import com.example.pullit.ui.components.rememberIOSTopBarScrollBehavior
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.background
import com.example.pullit.ui.theme.border
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.iosClickable
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.launch

/**
 * The More tab: the account (email, display name, sign out, delete account), appearance and
 * language, export and import of all recipes, privacy info, the feedback group and the version.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreScreen(navController: NavController, authManager: AuthManager) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on context, so getInstance is looked up once per context rather than on every
    // recomposition.
    val settings = remember(context) { AppSettings.getInstance(context) }
    val viewModel: RecipeListViewModel = viewModel()

    // These flows only drive what is shown; a change made from a dialog reaches the rows through
    // recomposition.
    val email by authManager.email.collectAsState()
    val displayName by authManager.displayName.collectAsState()
    val appearance by settings.appearance.collectAsState()
    val language by settings.language.collectAsState()
    // Kept as a State rather than delegated, because exportRecipesToUri receives the State object
    // itself.
    val recipes = viewModel.recipes.collectAsState()

    // These are plain MutableState holders rather than delegated vars, so the helper functions
    // below can be given the holders themselves.
    val showDisplayNameDialog = remember { mutableStateOf(false) }
    val isUpdating = remember { mutableStateOf(false) }
    val showSignOutDialog = remember { mutableStateOf(false) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    val isDeletingAccount = remember { mutableStateOf(false) }
    val showAppearanceDialog = remember { mutableStateOf(false) }
    val showLanguageDialog = remember { mutableStateOf(false) }
    // Holds the export payload between the moment it is staged and the moment the document picker
    // returns; null means nothing is pending.
    val pendingExportBytes = remember { mutableStateOf<ByteArray?>(null) }

    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip")
    ) { uri ->
        val bytes = pendingExportBytes.value
        // Cleared before the null checks, so a cancelled picker (null uri) also discards the
        // payload and the next export starts from nothing.
        pendingExportBytes.value = null
        if (uri != null && bytes != null) exportRecipesToUri(context, uri, bytes, recipes)
    }
    // The result callback is not suspending, so the import runs in a coroutine on the screen
    // scope; a cancelled picker gives a null uri and nothing happens.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importRecipesFromUri(context, uri, viewModel) }
    }

    val behavior = rememberIOSTopBarScrollBehavior()
    // With zero content insets, the Scaffold's padding comes only from its bars; nestedScroll
    // passes the column's scroll to behavior, which the top bar also receives.
    Scaffold(
        modifier = Modifier.nestedScroll(behavior.nestedScrollConnection),
        topBar = {
            IOSLargeTopBar(title = strings.tabMore, behavior = behavior, navigationIcon = MoreScreenEmptySlot)
        },
        containerColor = background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            IOSListSection(header = strings.sectionAccount) {
                // orEmpty keeps value non-null, so a missing email still lays out as title plus
                // value column; passing null would switch MoreRow to its title-only layout.
                MoreRow(title = strings.email, value = email.orEmpty())
                MoreRow(
                    title = strings.displayName,
                    value = displayName.orEmpty(),
                    showChevron = true,
                    tag = "moreDisplayName",
                ) { showDisplayNameDialog.value = true }
            }

            IOSListSection(header = strings.sectionGeneral) {
                MoreRow(
                    title = strings.appearance,
                    value = appearanceLabel(appearance, strings),
                    showChevron = true,
                ) { showAppearanceDialog.value = true }
                MoreRow(
                    title = strings.language,
                    value = languageLabel(language, strings),
                    showChevron = true,
                ) { showLanguageDialog.value = true }
            }

            IOSListSection(header = strings.sectionContent) {
                // Both buttons are trailing content, so MoreRow trims this row's end padding to 4
                // dp.
                MoreRow(title = strings.importExport, trailing = {
                    IconButton(
                        onClick = {
                            scope.launch { exportRecipes(viewModel, context, exportLauncher, pendingExportBytes) }
                        },
                        modifier = Modifier.testTag("moreExport"),
                    ) {
                        Icon(IOSIcons.Share, contentDescription = null, tint = primary)
                    }
                    IconButton(
                        onClick = { importLauncher.launch(arrayOf("*/*")) },
                        modifier = Modifier.testTag("moreImport"),
                    ) {
                        Icon(Icons.Outlined.FileOpen, contentDescription = null, tint = primary)
                    }
                })
            }

            IOSListSection(header = strings.sectionSupport) {
                // Only navigates; the privacy page pops itself to come back here.
                MoreRow(title = strings.privacyInfo, showChevron = true) {
                    navController.navigate(Screen.PrivacyInfo.route)
                }
                // The group's address is not known, so the row only names it.
                MoreRow(title = strings.feedbackGroup, trailing = TelegramLabel)
            }

            // A section without a header; both rows only open a confirmation dialog, and the tap
            // itself changes nothing else.
            IOSListSection {
                MoreRow(title = strings.signOut, titleColor = primary, tag = "moreSignOut") {
                    showSignOutDialog.value = true
                }
                MoreRow(title = strings.deleteAccount, titleColor = error, tag = "moreDeleteAccount") {
                    showDeleteAccountDialog.value = true
                }
            }

            // Centred below the last section, with bottom padding so it doesn't touch the end of
            // the scroll.
            Text(
                text = strings.appVersion,
                color = textTertiary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
            )
        }
    }

    // Dismissal is ignored while a save is in flight, so the dialog can't vanish mid-request.
    // isUpdating is set before the launch, so the fields and buttons disable on the next frame,
    // before the coroutine even starts.
    if (showDisplayNameDialog.value) {
        DisplayNameDialog(
            initial = displayName.orEmpty(),
            strings = strings,
            isUpdating = isUpdating.value,
            onDismiss = { if (!isUpdating.value) showDisplayNameDialog.value = false },
            onSave = { trimmed, onError ->
                isUpdating.value = true
                scope.launch {
                    try {
                        // saveDisplayName is handed both state holders; this block touches them
                        // only on failure.
                        saveDisplayName(authManager, trimmed, isUpdating, showDisplayNameDialog)
                    } catch (e: Exception) {
                        Log.e("MoreScreen", "Update display name failed", e)
                        // On failure the dialog stays open: the busy flag is reset so the field
                        // re-enables, and onError shows the mapped message inside the dialog.
                        isUpdating.value = false
                        onError(friendlyAuthError(e, strings))
                    }
                }
            },
        )
    }

    // One action per AppAppearance entry in declaration order, with Cancel appended last; choosing
    // an entry saves it and closes.
    if (showAppearanceDialog.value) {
        val close = { showAppearanceDialog.value = false }
        IOSAlertDialog(
            onDismissRequest = close,
            title = strings.appearance,
            actions = AppAppearance.entries.map { option ->
                IOSDialogAction(appearanceLabel(option, strings)) {
                    // The saved value comes back through settings.appearance and relabels the
                    // Appearance row.
                    settings.setAppearance(option)
                    close()
                }
            } + IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel, close),
        )
    }

    // Built like the appearance picker: one action per AppLanguage entry, then Cancel.
    if (showLanguageDialog.value) {
        val close = { showLanguageDialog.value = false }
        IOSAlertDialog(
            onDismissRequest = close,
            title = strings.language,
            actions = AppLanguage.entries.map { option ->
                IOSDialogAction(languageLabel(option, strings)) {
                    settings.setLanguage(option)
                    close()
                }
            } + IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel, close),
        )
    }

    if (showSignOutDialog.value) {
        val close = { showSignOutDialog.value = false }
        IOSAlertDialog(
            onDismissRequest = close,
            title = strings.signOutDialogTitle,
            message = strings.signOutDialogMessage,
            actions = listOf(
                IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel, close),
                IOSDialogAction(strings.signOut, IOSDialogActionStyle.Destructive) {
                    // Closed first so the confirmation disappears at once; because the dialog is
                    // already gone, a failure can only be reported as a Toast.
                    close()
                    scope.launch {
                        try {
                            signOutUser(authManager)
                        } catch (e: Exception) {
                            Log.e("MoreScreen", "Sign out failed", e)
                            Toast.makeText(context, friendlyAuthError(e, strings), Toast.LENGTH_SHORT).show()
                        }
                    }
                },
            ),
        )
    }

    if (showDeleteAccountDialog.value) {
        // Nested under showDeleteAccountDialog, so the progress dialog replaces the confirmation
        // without needing a flag of its own.
        if (isDeletingAccount.value) {
            // Stays until deleteAccountAndClose closes it; it can't be dismissed meanwhile.
            IOSAlertDialog(onDismissRequest = {}, title = strings.deleteAccountDeleting, actions = emptyList())
        } else {
            val close = { showDeleteAccountDialog.value = false }
            IOSAlertDialog(
                onDismissRequest = close,
                title = strings.deleteAccountConfirmTitle,
                message = strings.deleteAccountConfirmMessage,
                actions = listOf(
                    IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel, close),
                    IOSDialogAction(strings.delete, IOSDialogActionStyle.Destructive) {
                        // Set before the launch so the next recomposition swaps in the progress
                        // dialog; the helper receives both flags.
                        isDeletingAccount.value = true
                        scope.launch {
                            deleteAccountAndClose(context, authManager, strings, isDeletingAccount, showDeleteAccountDialog)
                        }
                    },
                ),
            )
        }
    }
}

/**
 * An exhaustive when over the enum, so adding an AppAppearance entry fails to compile until it
 * gets a label here.
 */
private fun appearanceLabel(appearance: AppAppearance, strings: AppStrings): String = when (appearance) {
    AppAppearance.SYSTEM -> strings.followSystem
    AppAppearance.LIGHT -> strings.lightMode
    AppAppearance.DARK -> strings.darkMode
}

/** Each language is named in itself, as language pickers do, so these names are not translated. */
private fun languageLabel(language: AppLanguage, strings: AppStrings): String = when (language) {
    // SYSTEM is the only entry taken from strings, so its label follows the current language.
    AppLanguage.SYSTEM -> strings.followSystem
    AppLanguage.ENGLISH -> "English"
    AppLanguage.CHINESE -> "简体中文"
    AppLanguage.TRADITIONAL_CHINESE -> "繁體中文"
}

/**
 * One row of a section: its title, an optional value on the right, and either a chevron, custom
 * [trailing] content, or nothing. Rows after the first get a divider above them.
 */
@Composable
private fun IOSListSectionScope.MoreRow(
    title: String,
    value: String? = null,
    titleColor: Color? = null,
    showChevron: Boolean = false,
    tag: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // rowCounter[0]++ yields the old count, so the section's first row sees 0 and draws no
    // divider, while the second sees 1 and draws one; the 16 dp inset lines the divider up with
    // the title text.
    if (rowCounter[0]++ > 0) {
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = border)
    }
    // The tag and the click handler are added before the padding, so the clickable area covers the
    // whole row, padding included.
    var modifier = Modifier
        .fillMaxWidth()
        .defaultMinSize(minHeight = 48.dp)
    if (tag != null) modifier = modifier.testTag(tag)
    if (onClick != null) modifier = modifier.iosClickable(onClick = onClick)
    // The end padding is 4 dp instead of 16 dp when trailing content such as icon buttons fills
    // that edge.
    Row(
        modifier = modifier.padding(start = 16.dp, end = if (trailing != null) 4.dp else 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = titleColor ?: textPrimary,
            fontSize = 17.sp,
            // With a value, the title keeps its width and the value takes (and ellipsizes in) the rest.
            modifier = Modifier
                .then(if (value == null) Modifier.weight(1f) else Modifier)
                .padding(vertical = 12.dp),
        )
        if (value != null) {
            Text(
                text = value,
                color = textSecondary,
                fontSize = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
            )
        }
        // The chevron follows the value, so a row with both shows the value, then the arrow.
        if (showChevron) {
            Icon(
                IOSIcons.ChevronRight,
                contentDescription = null,
                tint = textTertiary,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .size(14.dp),
            )
        }
        // Trailing content comes last, at the far end of the row.
        trailing?.invoke()
    }
}

/**
 * Edits the name in local state. trimmed is recomputed on every recomposition, so Save stays
 * disabled for whitespace-only input (for example "  " trims to ""). text is remembered without a
 * key, so a later change to initial doesn't overwrite what the user has typed.
 */
@Composable
private fun DisplayNameDialog(
    initial: String,
    strings: AppStrings,
    isUpdating: Boolean,
    onDismiss: () -> Unit,
    onSave: (trimmed: String, onError: (String) -> Unit) -> Unit,
) {
    val text = remember { mutableStateOf(initial) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val trimmed = text.value.trim()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.displayName) },
        text = {
            Column {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = {
                        text.value = it
                        errorMessage.value = null
                    },
                    singleLine = true,
                    enabled = !isUpdating,
                    placeholder = { Text(strings.onboardingNameHint) },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("displayNameField"),
                )
                errorMessage.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = error, fontSize = 13.sp)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSave(trimmed) { errorMessage.value = it } },
                enabled = trimmed.isNotEmpty() && !isUpdating,
            ) {
                // While a save is running, a spinner replaces the label, and the button is
                // disabled by the line above.
                if (isUpdating) IOSActivityIndicator(indicatorSize = 18.dp) else Text(strings.save, color = primary)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isUpdating) { Text(strings.cancel, color = textSecondary) }
        },
    )
}
