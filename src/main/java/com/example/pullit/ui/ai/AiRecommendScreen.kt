/*
 * Builds the ingredient-to-recipe suggestion screen from the view model's ingredient, suggestion,
 * analyzing, generating and error flows. A picked photo's bytes are read off the main thread, kept
 * for display and handed to the view model for recognition; typed ingredients go to the same view
 * model. All content sits in one LazyColumn whose items appear according to that state. In order
 * they are the photo section, found ingredients, the add row, the suggestion button, progress, an
 * error with retry, and suggestions that open a detail route by index. PhotoSection, ProgressRow
 * and SectionTitle are private layout helpers.
 */
package com.example.pullit.ui.ai

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.AiRecommendViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI recommend: build an ingredient list by typing or from a photo, get recipe suggestions with
 * their match, and open one in SuggestionDetailScreen (which AppNavigation gives this screen's
 * view model).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiRecommendScreen(
    navController: NavController,
    viewModel: AiRecommendViewModel = viewModel()
) {
    val strings = LocalStrings.current
    // Each flow is collected as Compose state, so any change in the view model recomposes the
    // list.
    val ingredients by viewModel.ingredients.collectAsState()
    val suggestions by viewModel.suggestions.collectAsState()
    val isAnalyzing by viewModel.isAnalyzing.collectAsState()
    val isGenerating by viewModel.isGenerating.collectAsState()
    val requestError by viewModel.error.collectAsState()
    val context = LocalContext.current
    // The scope belongs to the composition, so a photo read still running when the screen leaves
    // is cancelled.
    val scope = rememberCoroutineScope()
    // The bytes of the last picked photo, kept to show it; recognition has its own copy.
    var photoBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Text of the add field; it is cleared after a successful add.
    var newIngredient by remember { mutableStateOf("") }

    // GetContent opens a picker for content matching the MIME filter given at launch; a cancelled
    // pick gives a null uri and does nothing.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                // The stream is read on the IO dispatcher to keep the main thread free. Any
                // exception, or a null stream from the resolver, yields null and the pick is
                // ignored.
                val bytes = withContext(Dispatchers.IO) {
                    runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
                }
                if (bytes != null) {
                    // The bytes are stored before recognition starts, so the photo and the confirm
                    // label appear together with the analyzing row.
                    photoBytes = bytes
                    viewModel.recognizeIngredients(bytes)
                }
            }
        }
    }
    // Shared by the keyboard Done action and the Add button. The text goes to the view model as
    // typed, and the field clears only when something was sent.
    val addTypedIngredient = {
        if (newIngredient.isNotBlank()) {
            viewModel.addIngredient(newIngredient)
            newIngredient = ""
        }
    }

    // The Scaffold's content padding is applied to the list, so rows do not slide under the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.aiIngredientTitle, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = backArrowIcon)
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The photo section always comes first; its prompt shows only while there are no
            // ingredients and no photo was picked.
            item(key = "photo") {
                PhotoSection(
                    strings = strings,
                    photoBytes = photoBytes,
                    showPrompt = ingredients.isEmpty(),
                    isAnalyzing = isAnalyzing,
                    onPickPhoto = { photoPicker.launch("image/*") }
                )
            }

            // The header appears only with at least one ingredient, so an empty list shows just
            // the prompt.
            if (ingredients.isNotEmpty()) {
                item(key = "found_header") { SectionTitle(strings.aiIngredientFound) }
            }
            // The index-based forms of itemsIndexed(ingredients, key = { i, name -> … }).
            items(
                count = ingredients.size,
                key = AiRecommendIndexedItemKey({ index, name -> "ingredient_${index}_$name" }, ingredients),
                contentType = AiRecommendIndexedContentType(ingredients)
            ) { index ->
                AiRecommendIndexedItemContent(ingredients, viewModel)(this, index)
            }

            // The add row is always present, between the ingredients and the suggestion button.
            item(key = "add_ingredient") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The field takes the row's leftover width, and Done on the keyboard adds just
                    // as the button does.
                    OutlinedTextField(
                        value = newIngredient,
                        onValueChange = { newIngredient = it },
                        placeholder = { Text(strings.aiIngredientAdd) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { addTypedIngredient() }),
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // Blank text can't be added: the button is disabled and the view model ignores it.
                    Button(
                        onClick = { addTypedIngredient() },
                        enabled = newIngredient.isNotBlank(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primary)
                    ) {
                        Text(strings.add, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // Suggestions can be requested only with ingredients and while neither recognition nor
            // generation is running, so requests do not overlap.
            item(key = "get_suggestions") {
                Button(
                    onClick = { viewModel.getSuggestions() },
                    enabled = ingredients.isNotEmpty() && !isGenerating && !isAnalyzing,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary)
                ) {
                    Icon(Icons.Outlined.AutoAwesome, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    // After a photo the list is the AI's reading of it, so the button asks to confirm it.
                    Text(
                        if (photoBytes != null) strings.aiIngredientConfirmGet else strings.aiIngredientGetSuggestions,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Progress shows in place while generating, and the button above stays disabled
            // meanwhile.
            if (isGenerating) {
                item(key = "generating") { ProgressRow(strings.aiIngredientGenerating) }
            }

            // The error is hidden while any request runs, so a retry removes it from view until
            // that request ends.
            if (requestError != null && !isGenerating && !isAnalyzing) {
                item(key = "error") {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(strings.aiIngredientError, color = error, textAlign = TextAlign.Center)
                        // The retry action belongs to the view model; the screen does not choose
                        // which request is repeated.
                        TextButton(onClick = { viewModel.retry() }) { Text(strings.tryAgain) }
                    }
                }
            }

            // Suggestions are listed below the progress and error rows, and only when the list is
            // non-empty.
            if (suggestions.isNotEmpty()) {
                item(key = "suggestions_header") { SectionTitle(strings.aiIngredientSuggestionsTitle) }
                // The index keeps keys unique even when two suggestions share a title.
                val titleKey = AiRecommendItemKey({ (it as RecipeRecommendation).title }, suggestions)
                // Keys take the form suggestion_<index>_<title>; two suggestions titled Soup
                // become suggestion_0_Soup and suggestion_1_Soup.
                items(
                    count = suggestions.size,
                    key = { index -> "suggestion_${index}_${titleKey(index)}" },
                    contentType = AiRecommendItemContentType(AiRecommendDefaultContentType, suggestions)
                ) { index ->
                    val itemScope = this
                    // The route carries only the position, so the detail screen looks the
                    // suggestion up by index in the view model it shares with this screen.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { navController.navigate(Screen.SuggestionDetail.createRoute(index)) }
                    ) {
                        AiRecommendItemContent(suggestions, strings)(itemScope, index)
                    }
                }
            }
        }
    }
}

/**
 * The photo part: the prompt while there is nothing yet, the picked photo, the pick button and the
 * analyzing row.
 */
@Composable
private fun PhotoSection(
    strings: AppStrings,
    photoBytes: ByteArray?,
    showPrompt: Boolean,
    isAnalyzing: Boolean,
    onPickPhoto: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The prompt needs both no photo and no ingredients; after a pick it stays hidden even if
        // recognition finds nothing.
        if (photoBytes == null && showPrompt) {
            Text(
                strings.aiIngredientEmptyPrompt,
                color = textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        }
        // Decoding reruns only when the byte array instance changes, not on every recomposition;
        // bytes that fail to decode give null and no image is shown.
        val bitmap = remember(photoBytes) {
            photoBytes?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
        }
        if (bitmap != null) {
            // Crop fills the fixed 180 dp height at full width, cutting off the photo's edges
            // rather than leaving bars.
            Image(
                bitmap = bitmap,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
            Spacer(Modifier.height(8.dp))
        }
        // Picking is disabled during recognition, so a second photo cannot start while one is
        // being analyzed.
        OutlinedButton(onClick = onPickPhoto, enabled = !isAnalyzing, shape = RoundedCornerShape(12.dp)) {
            Icon(Icons.Outlined.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // The label switches to the new-photo wording once a photo has been picked.
            Text(if (photoBytes == null) strings.aiIngredientChoosePhoto else strings.aiIngredientNewPhoto)
        }
        // The analyzing progress is shown inside this section, under the button, rather than as
        // its own list item.
        if (isAnalyzing) ProgressRow(strings.aiIngredientAnalyzing)
    }
}

/**
 * One centred spinner and text line, used for both analyzing and generating.
 */
@Composable
private fun ProgressRow(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IOSActivityIndicator(color = primary, indicatorSize = 20.dp)
        Spacer(Modifier.width(12.dp))
        Text(text, color = textSecondary)
    }
}

/**
 * A bold section heading with the same horizontal inset as the other rows.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
