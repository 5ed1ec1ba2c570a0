/*
 * Starts a recipe import from a link, pasted text or a picked photo, and follows it through
 * BackgroundGenerationState. The screen keeps only the id of the task it started, saved across
 * recreation. On every recomposition it finds that task again in the shared tasks flow and derives
 * from it whether the import is running, failed or done. Submitting starts a task and stores its
 * id. The error panel's switch buttons drop the task and change tab. A completed task with a
 * recipe brings up the organize sheet, whose actions remove the task and open the recipe detail,
 * taking this screen off the back stack.
 */
package com.example.pullit.ui.import_recipe

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ApiError
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.ImportErrorStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSModalBottomSheet
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.background
import com.example.pullit.ui.theme.error as errorColor
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.GenerationTask
import com.example.pullit.viewmodel.ImportKind
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Import a recipe from a link, pasted text or a photo. The import runs as a
 * [BackgroundGenerationState] task, so it goes on (and shows in the recipe grid) if the user
 * leaves; here its progress, its error with Retry, or, once done, the organize sheet is shown,
 * after which the new recipe opens.
 */
@Composable
fun ImportRecipeScreen(navController: NavController) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val recipeListViewModel: RecipeListViewModel = viewModel()

    // The tab and both text inputs use rememberSaveable, so they survive configuration changes and
    // process recreation.
    var tab by rememberSaveable { mutableStateOf(ImportKind.LINK) }
    var link by rememberSaveable { mutableStateOf("") }
    var text by rememberSaveable { mutableStateOf("") }
    // The picked image uses plain remember, so unlike the text inputs its bytes are not kept when
    // the activity is recreated.
    val selectedImageBytes = remember { mutableStateOf<ByteArray?>(null) }
    // Only the id is saved. The task itself lives in BackgroundGenerationState and is looked up
    // again below.
    var taskId by rememberSaveable { mutableStateOf<String?>(null) }

    val tasks by BackgroundGenerationState.tasks.collectAsState()
    // Null when nothing was submitted, or when the task with this id is no longer in the shared
    // list; either way the screen then shows neither progress nor error.
    val task = tasks.firstOrNull { it.id == taskId }
    // Running means the task exists and has neither completed nor failed. While it runs,
    // submitting is disabled.
    val isRunning = task != null && !task.isCompleted && !task.isError

    // GetContent hands back null when the user cancels, and then nothing changes. Otherwise the
    // image is read on the IO dispatcher, and loadPickedImage receives the state holder so it can
    // store the bytes it reads.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { loadPickedImage(context, uri, selectedImageBytes) }
    }

    // Never while a task is running; otherwise only the current tab's input counts. For example, a
    // link of only spaces is blank, so the button stays disabled even if the text tab holds text.
    val canSubmit = !isRunning && when (tab) {
        ImportKind.LINK -> link.isNotBlank()
        ImportKind.TEXT -> text.isNotBlank()
        ImportKind.PHOTO -> selectedImageBytes.value != null
    }

    fun submit() {
        // A failed earlier attempt is replaced by the new one.
        taskId?.let { id -> if (task?.isError == true) BackgroundGenerationState.remove(id) }
        // The tab decides the import kind. Link and text are trimmed before they are sent, while a
        // photo import sends an empty string together with the picked bytes.
        taskId = when (tab) {
            ImportKind.LINK -> BackgroundGenerationState.startImport(ImportKind.LINK, link.trim())
            ImportKind.TEXT -> BackgroundGenerationState.startImport(ImportKind.TEXT, text.trim())
            ImportKind.PHOTO -> BackgroundGenerationState.startImport(ImportKind.PHOTO, "", selectedImageBytes.value)
        }
    }

    // Drops the current task whatever its state and clears the id, so the old progress or error
    // disappears before the tab changes. Tapping a tab in the tab row only changes the tab and
    // keeps the task.
    fun switchTab(to: ImportKind) {
        taskId?.let { BackgroundGenerationState.remove(it) }
        taskId = null
        tab = to
    }

    fun openRecipe(finished: GenerationTask, recipe: Recipe) {
        // The recipe is opened here, so its card leaves the grid.
        BackgroundGenerationState.remove(finished.id)
        taskId = null
        // popUpTo with inclusive removes this import screen as well, so Back from the recipe
        // detail returns to the screen that opened the import.
        navController.navigate(Screen.RecipeDetail.createRoute(recipe.id)) {
            popUpTo(Screen.ImportRecipe.route) { inclusive = true }
        }
    }

    // The whole form scrolls, so the multi-line text field, the photo preview and the error panel
    // stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.back, tint = textPrimary)
            }
            Text(
                strings.importRecipeTitle,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = textPrimary,
            )
        }

        // The tabs are built from ImportKind.entries in order, so each kind's ordinal matches its
        // tab index.
        TabRow(selectedTabIndex = tab.ordinal, containerColor = background) {
            ImportKind.entries.forEach { kind ->
                Tab(
                    selected = tab == kind,
                    onClick = { tab = kind },
                    text = {
                        Text(
                            when (kind) {
                                ImportKind.LINK -> strings.importTabLink
                                ImportKind.TEXT -> strings.importTabText
                                ImportKind.PHOTO -> strings.importTabPhoto
                            }
                        )
                    },
                )
            }
        }

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (tab) {
                ImportKind.LINK -> {
                    OutlinedTextField(
                        value = link,
                        onValueChange = { link = it },
                        placeholder = { Text(strings.importHintText) },
                        singleLine = true,
                        trailingIcon = if (link.isNotEmpty()) {
                            { IconButton(onClick = { link = "" }) { ClearIcon() } }
                        } else null,
                        modifier = Modifier.fillMaxWidth().testTag("import_link_field"),
                    )
                    // Replaces the link with the trimmed clipboard text. When the clipboard holds
                    // no text, the field is left as it is.
                    TextButton(onClick = { clipboard.getText()?.text?.let { link = it.trim() } }) {
                        Text(strings.importPaste, color = primary)
                    }
                    Text(
                        strings.supportedPlatforms + ": " + listOf(
                            strings.platformXhs, strings.platformDouyin, strings.platformXiachufang,
                            strings.platformPinterest, strings.platformBilibili,
                        ).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                    )
                }
                ImportKind.TEXT -> {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        placeholder = { Text(strings.importPlaceholderText) },
                        minLines = 6,
                        trailingIcon = if (text.isNotEmpty()) {
                            { IconButton(onClick = { text = "" }) { ClearIcon() } }
                        } else null,
                        modifier = Modifier.fillMaxWidth().testTag("import_text_field"),
                    )
                }
                ImportKind.PHOTO -> {
                    Text(strings.importLabelPhoto, fontWeight = FontWeight.SemiBold, color = textPrimary)
                    val bytes = selectedImageBytes.value
                    // Decoded only when a new byte array is picked. Bytes that BitmapFactory
                    // cannot decode give null, and then no preview is drawn.
                    val bitmap = remember(bytes) {
                        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap()
                    }
                    if (bitmap != null) {
                        Image(
                            bitmap = bitmap,
                            contentDescription = strings.importImageSuccess,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 240.dp)
                                .clip(RoundedCornerShape(12.dp)),
                        )
                    }
                    // This line checks the bytes rather than the bitmap, so the text appears
                    // whenever bytes are held.
                    if (bytes != null) Text(strings.importImageSuccess, color = textSecondary)
                    OutlinedButton(onClick = { pickImage.launch("image/*") }) {
                        Text(if (bytes == null) strings.importImageChoose else strings.importImageChange)
                    }
                }
            }

            Button(
                onClick = { submit() },
                enabled = canSubmit,
                colors = ButtonDefaults.buttonColors(containerColor = primary),
                modifier = Modifier.fillMaxWidth().testTag("import_submit"),
            ) {
                Text(strings.importRecipeTitle)
            }

            // Progress is passed as a lambda, so it is read when the indicator draws rather than
            // when this screen recomposes.
            if (task != null && isRunning) {
                Text(strings.generatingRecipe, color = textSecondary)
                LinearProgressIndicator(
                    progress = { task.progress },
                    color = primary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Retry passes the same id to BackgroundGenerationState, so taskId keeps pointing at
            // the task being retried.
            if (task != null && task.isError) {
                ImportErrorPanel(
                    error = task.error,
                    texts = strings.importError,
                    onRetry = { BackgroundGenerationState.retry(task.id) },
                    onPasteText = { switchTab(ImportKind.TEXT) },
                    onUploadPhoto = { switchTab(ImportKind.PHOTO) },
                )
            }
        }
    }

    // The sheet stays up for as long as the task is completed and carries a recipe. Every way out
    // of it goes through openRecipe, which removes the task and so removes the sheet.
    val recipe = task?.generatedRecipe
    if (task != null && task.isCompleted && recipe != null) {
        OrganizeRecipeSheet(
            recipe = recipe,
            strings = strings,
            onCreateCookbook = { name, tags ->
                recipeListViewModel.createCookbookWithTags(name, recipe.id, tags)
                openRecipe(task, recipe)
            },
            onDone = { openRecipe(task, recipe) },
        )
    }
}

/** The title and detail that the import error texts give for [error]. */
private fun importErrorTexts(error: Throwable?, texts: ImportErrorStrings): Pair<String, String> = when (error) {
    ApiError.QuotaExceeded -> texts.quotaExceededTitle to texts.quotaExceededDetail
    ApiError.NotRecipe -> texts.notRecipeTitle to texts.notRecipeDetail
    ApiError.Timeout -> texts.title to texts.timeoutDetail
    is ApiError.NetworkError -> texts.title to texts.networkErrorDetail
    else -> texts.title to texts.genericDetail
}

/** A failed import: its texts, Retry, and for a non-recipe the switches to the text and photo tabs. */
@Composable
private fun ImportErrorPanel(
    error: Throwable?,
    texts: ImportErrorStrings,
    onRetry: () -> Unit,
    onPasteText: () -> Unit,
    onUploadPhoto: () -> Unit,
) {
    // The destructured pair is title first and then detail, as importErrorTexts returns them.
    val (title, detail) = importErrorTexts(error, texts)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        Text(title, fontWeight = FontWeight.Bold, color = errorColor)
        Text(detail, color = textSecondary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = primary)) {
                RetryLabel()
            }
            // Only a non-recipe error offers switching to the text or photo tab, since retrying
            // the same input alone would not change the result.
            if (error == ApiError.NotRecipe) {
                OutlinedButton(onClick = onPasteText) { Text(texts.pasteTextAction) }
                OutlinedButton(onClick = onUploadPhoto) { Text(texts.uploadPhotoAction) }
            }
        }
    }
}

/**
 * Organize the new recipe: edit the tags (its labels to begin with) and put it into a new
 * cookbook with them, or go straight to the recipe.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun OrganizeRecipeSheet(
    recipe: Recipe,
    strings: AppStrings,
    onCreateCookbook: (name: String, tags: List<String>) -> Unit,
    onDone: () -> Unit,
) {
    // The tags start as the values of the recipe's decoded labels, with duplicates removed. A null
    // or undecodable labelsJson gives no tags. For example, the values Dinner, Quick, Dinner
    // become Dinner, Quick. Keyed on recipe.id, so a different recipe starts afresh.
    var tags by remember(recipe.id) {
        mutableStateOf(
            recipe.labelsJson
                ?.let { runCatching { ApiClient.json.decodeFromString(RecipeLabels.serializer(), it) }.getOrNull() }
                ?.allValues.orEmpty().distinct()
        )
    }
    var newTag by remember(recipe.id) { mutableStateOf("") }
    var cookbookName by remember(recipe.id) { mutableStateOf("") }

    // Dismissing the sheet does the same as Done, so the recipe opens without a cookbook.
    IOSModalBottomSheet(onDismissRequest = onDone) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(strings.importSheetTitle, style = MaterialTheme.typography.titleLarge, color = textPrimary)
            Text(strings.importSheetSubtitle, color = textSecondary)
            Text(recipe.title, fontWeight = FontWeight.SemiBold, color = textPrimary)

            Text(strings.importSheetLabels, fontWeight = FontWeight.SemiBold, color = textPrimary)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every chip shows as selected, and tapping one removes that tag. Since the list
                // holds no duplicates, `tags - tag` removes it entirely.
                tags.forEach { tag ->
                    InputChip(
                        selected = true,
                        onClick = { tags = tags - tag },
                        label = { Text(tag) },
                        trailingIcon = { ClearIcon() },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newTag,
                    onValueChange = { newTag = it },
                    placeholder = { Text(strings.importSheetLabelHint) },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                // The new tag is trimmed and is only added if it is not already present; the match
                // is exact and case-sensitive. For example, "  Spicy " adds "Spicy", while "spicy"
                // is still added next to it. The field is cleared in both cases.
                TextButton(
                    onClick = {
                        val tag = newTag.trim()
                        if (tag.isNotEmpty() && tag !in tags) tags = tags + tag
                        newTag = ""
                    },
                    enabled = newTag.isNotBlank(),
                ) { Text(strings.add) }
            }

            Text(strings.importSheetNewCookbook, fontWeight = FontWeight.SemiBold, color = textPrimary)
            OutlinedTextField(
                value = cookbookName,
                onValueChange = { cookbookName = it },
                placeholder = { Text(strings.cookbookName) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("import_cookbook_name"),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                modifier = Modifier.fillMaxWidth(),
            ) {
                TextButton(onClick = onDone) { Text(strings.done) }
                // The button is enabled only for a non-blank name, so the trimmed name passed on
                // is never empty. The current tag list goes with it.
                Button(
                    onClick = { onCreateCookbook(cookbookName.trim(), tags) },
                    enabled = cookbookName.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                ) { Text(strings.createCookbook) }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
