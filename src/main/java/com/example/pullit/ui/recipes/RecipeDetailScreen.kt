/*
 * Shows one stored recipe in full, along with the helpers its screen needs. These are lenient JSON
 * decoding of the recipe's text columns, ingredient highlighting, the step image grid, and sharing
 * or opening links through system intents. The screen collects the recipe and its meal-plan status
 * as flows, and draws a loading scaffold until a recipe arrives. It then decodes the columns once
 * per change and lays everything out in one lazy column. The menus, the delete dialog and the
 * full-screen image viewer are driven by local state declared at the top. Sharing as an image
 * writes a PNG to the cache and hands it out as a ShareImageProvider content URI.
 */
package com.example.pullit.ui.recipes

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.FullScreenImageViewer
import com.example.pullit.ui.components.IOSAlertDialog
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSDialogActionStyle
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.Primary
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.util.RecipeLinkBuilder
import com.example.pullit.viewmodel.MealPlanViewModel
import com.example.pullit.viewmodel.RecipeListViewModel
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Reads the recipe's JSON columns. Unknown keys, unquoted values and nulls in defaulted fields are
 * tolerated, since the columns come from imports, the server and older app versions.
 */
internal val recipeDetailJson = Json {
    // A key the model does not declare is skipped instead of failing the decode of the whole
    // column.
    ignoreUnknownKeys = true
    isLenient = true
    // coerceInputValues turns a null or unknown enum value into the property's default, provided
    // the property has one and is not nullable.
    coerceInputValues = true
    // encodeDefaults only matters when this instance encodes; decoding ignores it.
    encodeDefaults = true
}

/** The decoded column, or null when it is empty or does not parse. */
internal inline fun <reified T> String?.decodeColumnOrNull(): T? =
    this?.takeIf { it.isNotBlank() }?.let { runCatching { recipeDetailJson.decodeFromString<T>(it) }.getOrNull() }

/**
 * The recipe (Screen.RecipeDetail): cover, title, description, meta, labels, nutrition,
 * ingredients by section and the steps. The top bar shares (link or image card), opens the editor,
 * and its menu opens the source page or deletes the recipe after a confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RecipeDetailScreen(
    recipeId: String,
    navController: NavController,
    viewModel: RecipeListViewModel = viewModel(),
    mealPlanViewModel: MealPlanViewModel = viewModel(),
) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both flows are remembered per recipeId, so recomposition reuses the same flow instead of
    // subscribing again; a new id builds a new one.
    val recipe by remember(recipeId) { viewModel.recipeFlow(recipeId) }.collectAsState(initial = null)
    // Until the first emission, the meal-plan button below reads as not in the plan.
    val inMealPlan by remember(recipeId) { mealPlanViewModel.isInMealPlan(recipeId) }.collectAsState(initial = false)
    // The step images the full-screen viewer shows, with the page to open at; null when closed.
    val viewerState = remember { mutableStateOf<Pair<List<String>, Int>?>(null) }
    // Three plain flags for the two dropdowns and the delete confirmation. Each goes back to false
    // when its action runs or is dismissed.
    var shareMenuOpen by remember { mutableStateOf(false) }
    var moreMenuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // Copying the delegated state into a local lets the smart cast to non-null hold for the rest
    // of the function.
    val current = recipe
    // While the recipe is null, a bare scaffold with a back button shows. The early return skips
    // everything below, including the viewer and the dialog.
    if (current == null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = ComposableSingletonsRecipeDetailScreen.loadingTitle,
                    navigationIcon = {
                        IconButton(
                            onClick = { navController.popBackStack() },
                            content = ComposableSingletonsRecipeDetailScreen.backIcon,
                        )
                    },
                )
            },
            content = ComposableSingletonsRecipeDetailScreen.loadingContent,
        )
        return
    }

    // Each column is decoded inside remember keyed on its text, so parsing reruns only when that
    // text changes. An empty or broken column gives an empty list.
    val ingredients = remember(current.ingredientsJson) {
        current.ingredientsJson.decodeColumnOrNull<List<Ingredient>>().orEmpty()
    }
    val steps = remember(current.stepsJson) {
        // Steps are shown by their order field, not their position in the JSON, so orders 3, 1, 2
        // display as 1, 2, 3.
        current.stepsJson.decodeColumnOrNull<List<Step>>().orEmpty().sortedBy { it.order }
    }
    // Nutrition stays null when it is missing or unreadable, which leaves out the nutrition row
    // further down.
    val nutrition = remember(current.nutritionJson) { current.nutritionJson.decodeColumnOrNull<Nutrition>() }
    val labels = remember(current.labelsJson) {
        current.labelsJson.decodeColumnOrNull<RecipeLabels>()?.allValues.orEmpty()
    }
    // The non-blank ingredient names, later passed to each step item as the words to highlight.
    val ingredientNames = remember(ingredients) { ingredients.map { it.name }.filter { it.isNotBlank() } }
    // Sections keep the order of their first ingredient; ingredients without one form the group
    // keyed null.
    val sections = remember(ingredients) {
        // Example: ingredients A (no section), B (" Sauce ") and C ("Sauce") give {null: [A],
        // "Sauce": [B, C]}. Names are trimmed, blank ones become null, and groupBy keeps keys in
        // first-seen order.
        ingredients.groupBy { it.section?.trim()?.takeIf { name -> name.isNotEmpty() } }
    }
    // The cover is coverImagePath whenever that is non-null, else imageUrl. With both null the
    // image item is left out.
    val cover = current.coverImagePath ?: current.imageUrl

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsRecipeDetailScreen.emptyTitle,
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() },
                        content = ComposableSingletonsRecipeDetailScreen.backIcon,
                    )
                },
                actions = {
                    Box {
                        // Both share actions live in one dropdown, anchored to this button by the
                        // surrounding Box.
                        IconButton(
                            onClick = { shareMenuOpen = true },
                            content = ComposableSingletonsRecipeDetailScreen.shareIcon,
                        )
                        // expanded follows shareMenuOpen, and tapping outside or pressing back
                        // clears it through onDismissRequest.
                        DropdownMenu(expanded = shareMenuOpen, onDismissRequest = { shareMenuOpen = false }) {
                            // The menu closes before the chooser starts, so it is not left open
                            // when the user returns.
                            DropdownMenuItem(
                                text = { Text(strings.recipeMenu.shareLink) },
                                onClick = {
                                    shareMenuOpen = false
                                    shareRecipeLink(context, current, strings.shareRecipe)
                                },
                                leadingIcon = ComposableSingletonsRecipeDetailScreen.linkIcon,
                            )
                            DropdownMenuItem(
                                text = { Text(strings.recipeMenu.shareAsImage) },
                                onClick = {
                                    shareMenuOpen = false
                                    scope.launch {
                                        // The image is built in a coroutine tied to this
                                        // composition, so leaving the screen cancels a share still
                                        // in progress.
                                        try {
                                            shareRecipeImage(context, current, strings.shareRecipe)
                                        } catch (e: CancellationException) {
                                            // Cancellation is rethrown so the coroutine ends as
                                            // cancelled. Any other failure in drawing, writing or
                                            // launching shows a short generic error toast.
                                            throw e
                                        } catch (e: Exception) {
                                            Toast.makeText(context, strings.importError.genericDetail, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                },
                                leadingIcon = ComposableSingletonsRecipeDetailScreen.imageIcon,
                            )
                        }
                    }
                    IconButton(
                        onClick = { navController.navigate(Screen.RecipeEdit.createRoute(current.id)) },
                        content = ComposableSingletonsRecipeDetailScreen.editIcon,
                    )
                    Box {
                        IconButton(
                            onClick = { moreMenuOpen = true },
                            content = ComposableSingletonsRecipeDetailScreen.moreIcon,
                        )
                        DropdownMenu(expanded = moreMenuOpen, onDismissRequest = { moreMenuOpen = false }) {
                            val sourceUrl = current.sourceUrl
                            // The source item appears only when sourceUrl is non-blank.
                            if (!sourceUrl.isNullOrBlank()) {
                                DropdownMenuItem(
                                    text = { Text(strings.recipeMenu.openSource) },
                                    onClick = {
                                        moreMenuOpen = false
                                        openSourceUrl(context, sourceUrl)
                                    },
                                    leadingIcon = ComposableSingletonsRecipeDetailScreen.openInNewIcon,
                                )
                            }
                            // Delete only raises the confirmation dialog; the recipe itself is
                            // removed by that dialog's action at the bottom.
                            DropdownMenuItem(
                                text = { Text(strings.delete, color = MaterialTheme.colorScheme.error) },
                                onClick = {
                                    moreMenuOpen = false
                                    confirmDelete = true
                                },
                                leadingIcon = ComposableSingletonsRecipeDetailScreen.deleteIcon,
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Each block below is its own lazy item, so the optional ones (cover, nutrition,
            // section headers) are simply not added when they have nothing to show.
            if (cover != null) {
                item {
                    RemoteImage(
                        url = cover,
                        contentDescription = current.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(260.dp),
                        contentScale = ContentScale.Crop,
                    )
                }
            }

            item {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 16.dp)) {
                    // The title has no line limit, so long titles wrap in full.
                    Text(current.title, fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp)
                    // The description, and the spacer above it, appear only for a non-blank desc.
                    current.desc?.takeIf { it.isNotBlank() }?.let { desc ->
                        Spacer(Modifier.height(8.dp))
                        Text(desc, style = MaterialTheme.typography.bodyLarge, color = textSecondary, lineHeight = 22.sp)
                    }
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Cook time and calories each drop out when blank, while servings is
                        // always shown.
                        current.cookTime?.takeIf { it.isNotBlank() }?.let { RecipeMeta(IOSIcons.Clock, it) }
                        current.calories?.takeIf { it.isNotBlank() }?.let { calories ->
                            // A bare number gets the unit; a value that names its unit is shown as is.
                            val text = if (calories.trim().all { it.isDigit() || it == '.' }) {
                                "$calories ${strings.recipeDetailCaloriesUnit}"
                            } else calories
                            // For example, "350" becomes "350" followed by the unit string. "350
                            // kcal" fails the check on its space and letters and is shown
                            // unchanged.
                            RecipeMeta(IOSIcons.Flame, text)
                        }
                        Text("${current.servings} ${strings.servings}", fontSize = 14.sp, color = textSecondary)
                    }
                    if (labels.isNotEmpty()) {
                        Spacer(Modifier.height(12.dp))
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Labels render as wrapping tinted tags, in the order allValues gives
                            // them.
                            labels.forEach { label ->
                                Surface(shape = RoundedCornerShape(8.dp), color = primary.copy(alpha = 0.12f)) {
                                    Text(
                                        label,
                                        color = primary,
                                        fontSize = 13.sp,
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Start cooking and the meal-plan button share the width equally, with weight
                    // 1 each.
                    Button(
                        onClick = { navController.navigate(Screen.CookingMode.createRoute(current.id)) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.White),
                    ) {
                        Text(strings.startCooking, fontWeight = FontWeight.SemiBold)
                    }
                    // Once the recipe is in the plan the button reads "Added" and does nothing more.
                    OutlinedButton(
                        onClick = { mealPlanViewModel.addToMealPlan(current.id) },
                        enabled = !inMealPlan,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text(
                            if (inMealPlan) strings.added else strings.addToMealPlan,
                            color = if (inMealPlan) success else primary,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            // The whole card is skipped when all four values are blank. Otherwise blank ones show
            // as a dash, so calories "320" with nothing else gives 320, -, -, -.
            if (nutrition != null && listOf(nutrition.calories, nutrition.protein, nutrition.fat, nutrition.carbs).any { it.isNotBlank() }) {
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 16.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(primary.copy(alpha = 0.06f)),
                    ) {
                        NutritionCell(nutrition.calories, strings.createRecipeCalories, Modifier.weight(1f))
                        NutritionCell(nutrition.protein, strings.createRecipeProtein, Modifier.weight(1f))
                        NutritionCell(nutrition.fat, strings.createRecipeFat, Modifier.weight(1f))
                        NutritionCell(nutrition.carbs, strings.createRecipeCarbs, Modifier.weight(1f))
                    }
                }
            }

            // Separator item before the ingredients header.
            item(content = ComposableSingletonsRecipeDetailScreen.spacerBeforeIngredients)

            item { SectionTitle(strings.ingredients) }
            // Sections are emitted in map order, and a header is drawn only for a named group.
            // Unsectioned ingredients therefore sit directly under the title when they come first.
            sections.forEach { (section, sectionIngredients) ->
                if (section != null) {
                    item {
                        Text(
                            section,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = primary,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
                        )
                    }
                }
                // Each ingredient row puts the name on the left, taking the free width, and the
                // amount on the right only when it is non-blank, followed by a thin divider.
                items(sectionIngredients) { ingredient ->
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(ingredient.name, fontSize = 15.sp, modifier = Modifier.weight(1f))
                            if (ingredient.amount.isNotBlank()) {
                                Text(ingredient.amount, fontSize = 15.sp, color = textSecondary)
                            }
                        }
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
                    }
                }
            }

            item(content = ComposableSingletonsRecipeDetailScreen.spacerBeforeSteps)

            item { SectionTitle(strings.steps) }
            // Steps are added by index, so each item gets the full sorted list plus its position.
            // It also receives viewerState, the state the viewer below reads.
            items(steps.size) { index ->
                RecipeDetailStepItem(steps, steps, ingredientNames, viewerState, index)
            }

            // A bottom spacer so the last step does not end flush with the list's bottom edge.
            item { Spacer(Modifier.height(32.dp)) }
        }
    }

    // The viewer is drawn after the scaffold, on top of it. Its dismiss clears viewerState, which
    // removes it on the next pass.
    viewerState.value?.let { (urls, index) ->
        FullScreenImageViewer(imageUrls = urls, initialIndex = index, onDismiss = { viewerState.value = null })
    }

    if (confirmDelete) {
        IOSAlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = strings.deleteRecipeTitle,
            message = strings.deleteRecipeMessage,
            actions = listOf(
                IOSDialogAction(strings.cancel, IOSDialogActionStyle.Cancel) { confirmDelete = false },
                IOSDialogAction(strings.delete, IOSDialogActionStyle.Destructive) {
                    // Confirming clears the flag, asks the view model to delete this id and pops
                    // back to the previous screen.
                    confirmDelete = false
                    viewModel.deleteRecipe(current.id)
                    navController.popBackStack()
                },
            ),
        )
    }
}

/**
 * A gray icon followed by its text, used for cook time and calories.
 */
@Composable
private fun RecipeMeta(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = textTertiary, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(text, fontSize = 14.sp, color = textSecondary)
    }
}

/**
 * One of four equal-width cells. A blank value shows as a dash so the cells stay aligned.
 */
@Composable
private fun NutritionCell(value: String, label: String, modifier: Modifier) {
    Column(
        modifier = modifier.padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value.ifBlank { "-" }, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(label, fontSize = 12.sp, color = textSecondary)
    }
}

/**
 * A bold 20sp heading with the list's 16dp side margins and an 8dp gap below.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
    )
}

/**
 * The text with every occurrence of each name (case-insensitive) drawn bold in [highlightColor].
 * Longer names win where names overlap, so "soy sauce" is marked whole rather than as "sauce";
 * blank names are ignored.
 */
fun buildHighlightedText(
    text: String,
    highlights: List<String>,
    highlightColor: Color = Primary,
): AnnotatedString {
    // marked[i] records whether character i belongs to a highlight. Names are applied longest
    // first, and an occurrence is marked only when none of its characters already is.
    val marked = BooleanArray(text.length)
    // Trimming and distinct make " Salt " and "Salt" count once. Sorting by length gives the
    // longer name first claim to its characters.
    highlights.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sortedByDescending { it.length }.forEach { name ->
        var start = text.indexOf(name, ignoreCase = true)
        while (start >= 0) {
            val end = start + name.length
            // Example: in "Add soy sauce" with the names soy sauce and sauce, soy sauce marks
            // characters 4 to 12. sauce then matches at 8, finds those characters marked, and is
            // skipped.
            if ((start until end).none { marked[it] }) {
                for (i in start until end) marked[i] = true
            }
            // The search resumes one character after the previous start, so overlapping
            // occurrences of the same name are also tried.
            start = text.indexOf(name, start + 1, ignoreCase = true)
        }
    }
    // The second pass walks runs of equal marks. With the marks above, it appends "Add " plain and
    // "soy sauce" styled, one span per run.
    return buildAnnotatedString {
        var i = 0
        while (i < text.length) {
            var j = i
            // j stops at the first character whose mark differs from marked[i], so each run is
            // appended in one piece. Empty text yields an empty string.
            while (j < text.length && marked[j] == marked[i]) j++
            if (marked[i]) {
                // Highlighted runs use the given color in semibold; by default that color is the
                // theme's Primary.
                withStyle(SpanStyle(color = highlightColor, fontWeight = FontWeight.SemiBold)) { append(text.substring(i, j)) }
            } else {
                append(text.substring(i, j))
            }
            i = j
        }
    }
}

/**
 * A step's images, three to a row; tapping one passes its index to [onImageClick].
 */
@Composable
fun StepImageDisplayGrid(imageUrls: List<String>, onImageClick: (Int) -> Unit) {
    // Rows of three keep the same cell size even when the last row is short.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Example: five urls form rows [0,1,2] and [3,4], and the image at row 1, column 1 reports
        // index 4.
        imageUrls.chunked(3).forEachIndexed { row, urls ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                urls.forEachIndexed { column, url ->
                    val index = row * 3 + column
                    // The description sits on the tappable cell, so it is there before the
                    // image has loaded (or when it cannot load).
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { onImageClick(index) }
                            .semantics { contentDescription = "Step image ${index + 1}" },
                    ) {
                        RemoteImage(
                            url = url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // The second row of five then gets one spacer, so its two images stay one third
                // wide instead of stretching.
                repeat(3 - urls.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Starts [intent] from [this], in a new task when there is no activity to start it from. */
private fun Context.startShareIntent(intent: Intent) {
    // A non-activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
    // start an activity. An activity context starts it in the activity's own task.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * Sends the recipe's public link (RecipeLinkBuilder.detailUrl, or the store listing when there is
 * none) as text/plain through the system chooser; the chooser's EXTRA_INTENT is the ACTION_SEND.
 */
internal fun shareRecipeLink(context: Context, recipe: Recipe, chooserTitle: String) {
    val link = RecipeLinkBuilder.detailUrl(recipe.id) ?: ShareCardBuilder.PLAY_STORE_URL
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // The title travels as EXTRA_SUBJECT and the link alone as EXTRA_TEXT, for receivers that
        // keep the two apart.
        putExtra(Intent.EXTRA_SUBJECT, recipe.title)
        putExtra(Intent.EXTRA_TEXT, link)
    }
    // Wrapping the intent in a chooser shows the app picker on every share instead of a remembered
    // default.
    context.startShareIntent(Intent.createChooser(send, chooserTitle))
}

/**
 * Writes the recipe's share card as cacheDir/share/recipe-<id>.png and returns the file.
 */
internal suspend fun writeShareCardPng(context: Context, recipe: Recipe): File {
    // The bitmap is drawn on the caller's dispatcher; only the directory and file work below moves
    // to IO.
    val bitmap = buildShareCardBitmap(context, recipe)
    return withContext(Dispatchers.IO) {
        val dir = ShareImageProvider.shareDir(context).apply { mkdirs() }
        // Ids are UUIDs; anything else that could leave the folder is replaced.
        val safeId = recipe.id.replace(Regex("[^A-Za-z0-9._-]"), "_")
        // The name depends only on the id, so sharing the same recipe again overwrites its earlier
        // PNG. PNG is lossless, so the quality value of 100 has no effect.
        File(dir, "recipe-$safeId.png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

/**
 * Sends the recipe's share card as image/png through the system chooser, as a content URI of
 * ShareImageProvider that the receiver may read.
 */
internal suspend fun shareRecipeImage(context: Context, recipe: Recipe, chooserTitle: String) {
    // Any exception from drawing or writing propagates to the caller, and the detail screen turns
    // it into a toast.
    val uri = ShareImageProvider.uriFor(writeShareCardPng(context, recipe))
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The ClipData carries the same URI, so the read grant below also reaches the app picked
        // in the chooser, not only the chooser itself.
        clipData = ClipData.newRawUri(recipe.title, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startShareIntent(Intent.createChooser(send, chooserTitle))
}

/** Opens the recipe's source page in whatever app handles the link. */
private fun openSourceUrl(context: Context, url: String) {
    // When no app can show the link, the URL itself appears in a toast instead of the exception
    // escaping the click handler.
    try {
        context.startShareIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, url, Toast.LENGTH_SHORT).show()
    }
}
