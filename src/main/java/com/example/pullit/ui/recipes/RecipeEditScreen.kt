/*
 * Shows an edit form for one stored recipe, which is loaded by id from the view model's flow;
 * until that flow yields a row, a placeholder bar with a back button is shown instead. The form
 * copies the recipe's columns into local Compose state keyed on the recipe id, decoding the
 * ingredient, step and nutrition columns from JSON, and every edit touches only that state. The
 * cover and step image pickers write into the same state from coroutines. Saving trims, filters
 * and renumbers the lists, encodes them back to JSON, hands a copied recipe to saveRecipe and pops
 * the back stack. Small helpers supply section headers, numeric nutrition fields, shared field
 * colours and the row of step thumbnails.
 */
package com.example.pullit.ui.recipes

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * Edits a saved recipe (Screen.RecipeEdit): cover, title, description, cook time, servings,
 * nutrition, ingredients with optional sections, and steps with up to four images each. Save
 * writes the recipe through the view model (marked dirty and pushed) and goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeEditScreen(
    recipeId: String,
    navController: NavController,
    viewModel: RecipeListViewModel = viewModel(),
) {
    // Remembering the flow per recipeId keeps one subscription across recompositions; the initial
    // null means the loading branch is shown first and stays up while the flow holds null.
    val recipe by remember(recipeId) { viewModel.recipeFlow(recipeId) }.collectAsState(initial = null)
    // The delegated property cannot be smart-cast, so it is copied to a local before the null
    // check and the call below.
    val current = recipe
    if (current == null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = ComposableSingletonsRecipeEditScreen.loadingTitle,
                    navigationIcon = {
                        IconButton(
                            onClick = { navController.popBackStack() },
                            content = ComposableSingletonsRecipeEditScreen.backIcon,
                        )
                    },
                )
            },
            content = ComposableSingletonsRecipeEditScreen.loadingContent,
        )
        // Returning here keeps RecipeEditForm out of composition until a non-null recipe exists,
        // so the form never has to handle a missing row.
        return
    }
    RecipeEditForm(current, navController, viewModel)
}

/**
 * The form over one loaded recipe. Its fields start from [recipe] once (keyed on its id), so a
 * later emission of the same row does not overwrite what is being typed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecipeEditForm(
    recipe: Recipe,
    navController: NavController,
    viewModel: RecipeListViewModel,
) {
    // The strings, context and coroutine scope are read once per composition and captured by the
    // pickers, save() and the list rows below.
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Every field is remembered with recipe.id as key, so a new emission with the same id keeps
    // the typed values, and a different id resets them all.
    var title by remember(recipe.id) { mutableStateOf(recipe.title) }
    var desc by remember(recipe.id) { mutableStateOf(recipe.desc.orEmpty()) }
    var cookTime by remember(recipe.id) { mutableStateOf(recipe.cookTime.orEmpty()) }
    // Stored servings below one are shown as one; for example, a stored 0 appears as 1 and is
    // saved as 1 unless it is changed.
    var servings by remember(recipe.id) { mutableIntStateOf(recipe.servings.coerceAtLeast(1)) }
    // A null result leaves protein, fat and carbs empty and the nutrition section collapsed;
    // calories can still come from the column.
    val nutrition = remember(recipe.id) { recipe.nutritionJson.decodeColumnOrNull<Nutrition>() }
    // The calories column and the nutrition's calories are one field here; the column is the
    // fallback for recipes saved without nutrition.
    var calories by remember(recipe.id) {
        // Example: if the nutrition has calories "" and the column holds "350", the field starts
        // as "350"; if the nutrition has "420", that value wins.
        mutableStateOf(nutrition?.calories?.takeIf { it.isNotBlank() } ?: recipe.calories.orEmpty())
    }
    var protein by remember(recipe.id) { mutableStateOf(nutrition?.protein.orEmpty()) }
    var fat by remember(recipe.id) { mutableStateOf(nutrition?.fat.orEmpty()) }
    var carbs by remember(recipe.id) { mutableStateOf(nutrition?.carbs.orEmpty()) }
    // The section starts open only when the recipe came with decodable nutrition.
    var nutritionExpanded by remember(recipe.id) { mutableStateOf(nutrition != null) }
    // coverPath and imageUrl are kept apart; the preview prefers coverPath, and both are written
    // back unchanged unless they are edited or cleared.
    var coverPath by remember(recipe.id) { mutableStateOf(recipe.coverImagePath) }
    var imageUrl by remember(recipe.id) { mutableStateOf(recipe.imageUrl) }
    val ingredients = remember(recipe.id) {
        mutableStateOf(recipe.ingredientsJson.decodeColumnOrNull<List<Ingredient>>().orEmpty())
    }
    val steps = remember(recipe.id) {
        // Sorting by order makes list index match display order, which the index-based rows and
        // the renumbering in save() both rely on.
        mutableStateOf(recipe.stepsJson.decodeColumnOrNull<List<Step>>().orEmpty().sortedBy { it.order })
    }
    // Holds the indices of ingredient rows whose section field is shown; it starts empty for every
    // recipe.
    val expandedSections = remember(recipe.id) { mutableStateOf<Set<Int>>(emptySet()) }

    // StepItemContent sets the index of the step whose "Add image" was tapped before launching.
    val stepImagePickerIndex = remember { mutableIntStateOf(-1) }
    // The index is read when the result arrives rather than at launch; while it is -1, or when the
    // user picks nothing, the result is ignored.
    val stepImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val index = stepImagePickerIndex.intValue
        if (uri != null && index >= 0) {
            // appendStepImage receives the steps state itself, so whatever it adds goes into the
            // list that save() reads later.
            scope.launch { appendStepImage(context, uri, steps, index) }
        }
    }
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The saver's result replaces coverPath, which then takes precedence over imageUrl in
            // the preview.
            scope.launch { coverPath = CoverImageSaver(context, uri)() }
        }
    }

    // Builds the saved recipe entirely from local state; it runs only from the Save button, which
    // is enabled only while the title is not blank.
    fun save() {
        // Rows with a blank name are dropped, and the remaining text is trimmed; a section of "
        // Sauce " becomes "Sauce", and one of "   " becomes null.
        val savedIngredients = ingredients.value
            .filter { it.name.isNotBlank() }
            .map { it.copy(name = it.name.trim(), amount = it.amount.trim(), section = it.section?.trim()?.ifBlank { null }) }
        // Removing steps leaves gaps in order, so the kept steps are numbered again from 1.
        val savedSteps = steps.value
            .filter { it.instruction.isNotBlank() || it.imageUrls.isNotEmpty() }
            .mapIndexed { index, step -> step.copy(order = index + 1, instruction = step.instruction.trim()) }
        // The nutrition values are built the same way whether the section is collapsed or open,
        // since collapsing only hides the fields.
        val savedNutrition = Nutrition(calories.trim(), protein.trim(), fat.trim(), carbs.trim())
        // When all four values are empty after trimming, nutritionJson is written as null; for
        // example, "", " ", "" and "" give null.
        val hasNutrition = listOf(savedNutrition.calories, savedNutrition.protein, savedNutrition.fat, savedNutrition.carbs)
            .any { it.isNotEmpty() }
        // copy keeps the id and any column not listed, so only the edited fields change.
        val updated = recipe.copy(
            title = title.trim(),
            desc = desc.trim().ifBlank { null },
            cookTime = cookTime.trim().ifBlank { null },
            servings = servings,
            calories = calories.trim().ifBlank { null },
            nutritionJson = if (hasNutrition) recipeDetailJson.encodeToString(Nutrition.serializer(), savedNutrition) else null,
            ingredientsJson = recipeDetailJson.encodeToString(savedIngredients),
            stepsJson = recipeDetailJson.encodeToString(savedSteps),
            coverImagePath = coverPath,
            imageUrl = imageUrl,
        )
        // The view model gets the finished copy before navigation, and the screen leaves at once
        // without waiting for the save.
        viewModel.saveRecipe(updated)
        navController.popBackStack()
    }

    // Back in this bar leaves without saving, discarding all local edits.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.editRecipeTitle) },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() },
                        content = ComposableSingletonsRecipeEditScreen.backIcon,
                    )
                },
                actions = {
                    TextButton(onClick = { save() }, enabled = title.isNotBlank()) {
                        Text(strings.save, fontWeight = FontWeight.SemiBold)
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
            // Cover
            item {
                EditSectionHeader(strings.createRecipeCoverImage)
                // Example: with coverPath "a" and imageUrl "b" the preview shows "a"; with
                // coverPath null it shows "b"; with both null the add-photo box is shown.
                val cover = coverPath ?: imageUrl
                if (cover != null) {
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(14.dp)),
                    ) {
                        RemoteImage(
                            url = cover,
                            contentDescription = strings.createRecipeCoverImage,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        Row(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            IconButton(
                                onClick = { coverPicker.launch("image/*") },
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(Color.White.copy(alpha = 0.85f), CircleShape),
                                content = ComposableSingletonsRecipeEditScreen.cameraIcon,
                            )
                            // Clearing both values switches the preview to the placeholder, and
                            // save() then writes both as null.
                            IconButton(
                                onClick = { coverPath = null; imageUrl = null },
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                                content = ComposableSingletonsRecipeEditScreen.removeCoverIcon,
                            )
                        }
                    }
                } else {
                    // The placeholder box is itself the tap target for the cover picker.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .height(120.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(primary.copy(alpha = 0.08f))
                            .clickable { coverPicker.launch("image/*") },
                        contentAlignment = Alignment.Center,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The singleton icon is called directly here, as it is not passed into
                            // a slot.
                            ComposableSingletonsRecipeEditScreen.cameraIcon()
                            Spacer(Modifier.width(8.dp))
                            Text(strings.createRecipeAddPhoto, color = primary)
                        }
                    }
                }
            }

            // Basic info
            item {
                EditSectionHeader(strings.createRecipeBasicInfo)
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only a non-blank title enables Save; the value is trimmed when saved.
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        label = { Text(strings.createRecipeNamePlaceholder) },
                        singleLine = true,
                        colors = editFieldColors(),
                        shape = RoundedCornerShape(10.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // An empty description is saved as null.
                    OutlinedTextField(
                        value = desc,
                        onValueChange = { desc = it },
                        label = { Text(strings.createRecipeDescriptionPlaceholder) },
                        minLines = 2,
                        maxLines = 5,
                        colors = editFieldColors(),
                        shape = RoundedCornerShape(10.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Cook time is free text, and an empty value is saved as null.
                    OutlinedTextField(
                        value = cookTime,
                        onValueChange = { cookTime = it },
                        label = { Text(strings.createRecipeTimePlaceholder) },
                        leadingIcon = ComposableSingletonsRecipeEditScreen.cookTimeIcon,
                        singleLine = true,
                        colors = editFieldColors(),
                        shape = RoundedCornerShape(10.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Servings stepper: never below one.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(strings.servings, modifier = Modifier.weight(1f))
                        // The guard is repeated in onClick, so servings cannot drop below one even
                        // if a click arrives while the button is disabled.
                        IconButton(onClick = { if (servings > 1) servings-- }, enabled = servings > 1) {
                            Icon(Icons.Default.Remove, contentDescription = "Decrease", modifier = Modifier.size(16.dp), tint = primary)
                        }
                        Text("$servings", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        // Increasing has no upper limit.
                        IconButton(
                            onClick = { servings++ },
                            content = ComposableSingletonsRecipeEditScreen.increaseServingsIcon,
                        )
                    }
                }
            }

            // Nutrition
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { EditSectionHeader(strings.createRecipeNutrition) }
                    // Toggling only shows or hides the fields, and the values in them are kept and
                    // saved either way.
                    TextButton(onClick = { nutritionExpanded = !nutritionExpanded }, modifier = Modifier.padding(end = 8.dp)) {
                        Text(if (nutritionExpanded) strings.createRecipeCollapse else strings.createRecipeExpand)
                    }
                }
                if (nutritionExpanded) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Calories edited here are saved both inside nutritionJson and in the
                            // calories column.
                            NutritionField(calories, { calories = it }, strings.createRecipeCalories,
                                ComposableSingletonsRecipeEditScreen.caloriesIcon, Modifier.weight(1f))
                            NutritionField(protein, { protein = it }, strings.createRecipeProtein,
                                ComposableSingletonsRecipeEditScreen.proteinIcon, Modifier.weight(1f))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            NutritionField(fat, { fat = it }, strings.createRecipeFat,
                                ComposableSingletonsRecipeEditScreen.fatIcon, Modifier.weight(1f))
                            NutritionField(carbs, { carbs = it }, strings.createRecipeCarbs,
                                ComposableSingletonsRecipeEditScreen.carbsIcon, Modifier.weight(1f))
                        }
                    }
                }
            }

            // Ingredients
            item { EditSectionHeader(strings.ingredients) }
            // The list is read once for this pass, and the key, content type and row content all
            // index into this same snapshot.
            val ingredientList = ingredients.value
            // The key is built from the row position alone, so keys shift along with the rows when
            // an earlier row is removed.
            items(
                count = ingredientList.size,
                key = IngredientItemKey({ index, _ -> "ingredient-$index" }, ingredientList),
                contentType = IngredientItemContentType(ingredientList),
            ) { index ->
                IngredientItemContent(ingredientList, ingredients, strings, expandedSections)(this, index)
            }
            // The section button marks the new row's index (the list's current size) as open
            // before appending; with three rows, index 3 is marked open and the new row lands at
            // index 3.
            item {
                Row(Modifier.padding(horizontal = 8.dp)) {
                    // A new row starts with an empty name, so it is dropped on save unless it is
                    // filled in.
                    TextButton(onClick = { ingredients.value = ingredients.value + Ingredient(name = "") }) {
                        Text("+ ${strings.createRecipeAddIngredient}", color = primary)
                    }
                    // A new row with its section field already open, to start a section.
                    TextButton(onClick = {
                        expandedSections.value = expandedSections.value + ingredients.value.size
                        ingredients.value = ingredients.value + Ingredient(name = "")
                    }) {
                        Text(strings.createRecipeAddSectionHeader, color = primary)
                    }
                }
            }

            // Steps
            item { EditSectionHeader(strings.steps) }
            val stepList = steps.value
            // Step rows have no key and are tracked by position; the picker and index state are
            // passed in so that a row can set stepImagePickerIndex before launching.
            items(stepList.size) { index ->
                StepItemContent(stepList, index, steps, stepImagePicker, stepImagePickerIndex)
            }
            // The order given here is provisional, since save() numbers the kept steps again from
            // one.
            item {
                TextButton(
                    onClick = { steps.value = steps.value + Step(order = steps.value.size + 1, instruction = "") },
                    modifier = Modifier.padding(horizontal = 8.dp),
                ) {
                    Text("+ ${strings.createRecipeAddStep}", color = primary)
                }
            }

            // Bottom padding keeps the last button clear of the screen edge.
            item { Spacer(Modifier.height(32.dp)) }
        }
    }
}

/**
 * A section title in small semibold secondary text, with a larger top margin to separate groups.
 */
@Composable
private fun EditSectionHeader(text: String) {
    Text(
        text,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        color = textSecondary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp),
    )
}

/**
 * A single-line field for nutrition values; the number keyboard is only an input hint, so the text
 * is kept and saved as a trimmed string without parsing.
 */
@Composable
private fun NutritionField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: @Composable () -> Unit,
    modifier: Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = icon,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        colors = editFieldColors(),
        shape = RoundedCornerShape(10.dp),
        modifier = modifier,
    )
}

/**
 * The outlined-field colours of the edit rows: the primary colour when focused, a faint outline
 * otherwise.
 */
@Composable
fun editFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
    focusedLabelColor = primary,
    cursorColor = primary,
)

/**
 * An editable step's images as a row of thumbnails, each with a remove button that passes its
 * URL to [onRemove].
 */
@Composable
fun StepImageGrid(imageUrls: List<String>, onRemove: (String) -> Unit) {
    // All thumbnails sit in one non-scrolling row, and this function sets no limit on their
    // number.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The index is used only to number the content description, starting from 1.
        imageUrls.forEachIndexed { index, url ->
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(10.dp)),
            ) {
                // Each thumbnail fills its 72 dp box and is cropped to the rounded corners.
                RemoteImage(
                    url = url,
                    contentDescription = "Step image ${index + 1}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // The remove control passes the image URL, not its position, to onRemove.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(20.dp)
                        .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                        .clickable { onRemove(url) },
                    contentAlignment = Alignment.Center,
                    content = { ComposableSingletonsRecipeEditScreen.removeImageIcon() },
                )
            }
        }
    }
}
