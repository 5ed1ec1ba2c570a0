/*
 * Shows one AI suggestion, chosen by its position in the view model's suggestion list, as a
 * scrolling detail page. The page holds the title, the description, an optional calorie chip, a
 * save button, and then numbered ingredients and steps. The list is collected as Compose state, so
 * the page recomposes whenever the view model publishes a new list. Pressing save hands the
 * suggestion to the view model and flips a local flag. That flag disables the button and swaps its
 * icon and label. Both the toolbar arrow and a missing suggestion leave by popping the back stack.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.AiRecommendViewModel

/**
 * The `index` is a position in `aiViewModel.suggestions`. The default `viewModel()` resolves from
 * the nearest ViewModelStoreOwner, so unless a caller passes an instance, the list read here
 * belongs to that owner's view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuggestionDetailScreen(
    index: Int,
    navController: NavController,
    aiViewModel: AiRecommendViewModel = viewModel()
) {
    val strings = LocalStrings.current
    // Because this is observed state, a later list that is shorter than `index + 1` also sends
    // control into the pop-and-return fallback below.
    val suggestions by aiViewModel.suggestions.collectAsState()
    // An out-of-range index, such as an empty list, pops this screen once (in an effect, not during
    // composition) and returns early, so nothing below runs without a suggestion.
    val suggestion = suggestions.getOrNull(index) ?: run {
        LaunchedEffect(Unit) { navController.popBackStack() }; return
    }
    // Plain `remember` resets this to false whenever the screen re-enters composition, and it is
    // not keyed on the suggestion, so it keeps its value if a different suggestion appears at the
    // same index.
    var saved by remember { mutableStateOf(false) }

    // The Scaffold's inner padding is applied to the list so the first item starts below the top
    // app bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.recipeDetailTitle) },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, null) } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Title, description and chip share one lazy item so the list's 16dp spacing does not
            // fall between them; the explicit spacers set their gaps instead.
            item {
                Column {
                    Text(suggestion.title,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 30.sp)
                    Spacer(Modifier.height(8.dp))
                    Text(suggestion.description,
                        style = MaterialTheme.typography.bodyLarge,
                        color = textSecondary,
                        lineHeight = 24.sp)
                    // The chip is drawn only when calories is non-null; the flame, the value and
                    // the localized unit each get their own span style.
                    suggestion.calories?.let { cal ->
                        Spacer(Modifier.height(10.dp))
                        // calorie chip
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = primary.copy(alpha = 0.1f),
                        ) {
                            Text(
                                buildAnnotatedString {
                                    withStyle(SpanStyle(fontSize = 14.sp)) { append("🔥 ") }
                                    withStyle(SpanStyle(color = primary, fontWeight = FontWeight.SemiBold)) { append(cal) }
                                    withStyle(SpanStyle(color = textSecondary)) { append(" ${strings.recipeDetailCaloriesUnit}") }
                                },
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
            }

            // Save to recipes
            item {
                // The click saves first and then sets `saved`, which makes `enabled` false, so
                // this button can save the suggestion only once per composition; from then on the
                // disabled container color is the one shown.
                Button(
                    onClick = { aiViewModel.saveRecipeFromSuggestion(suggestion); saved = true },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !saved,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (saved) success else primary,
                        disabledContainerColor = success.copy(alpha = 0.7f)
                    )
                ) {
                    // The filled bookmark and the saved label appear only after a save, while the
                    // outline icon and the save label show before it.
                    Icon(if (saved) androidx.compose.material.icons.Icons.Filled.Bookmark
                        else androidx.compose.material.icons.Icons.Outlined.BookmarkBorder,
                        null, tint = androidx.compose.ui.graphics.Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text(if (saved) strings.recipeDetailSavedToast else strings.recipeDetailSaveButton,
                        fontWeight = FontWeight.Bold, color = androidx.compose.ui.graphics.Color.White)
                }
            }

            item {
                Text(strings.ingredients, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            // Numbering is 1-based, so index 0 renders as "1.  " followed by the ingredient; an
            // empty list leaves only the heading.
            itemsIndexed(suggestion.ingredients) { i, ing ->
                Text("${i+1}.  $ing", style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(vertical = 5.dp))
            }

            // These 4dp add to the list's 16dp spacing, which sets the steps heading further apart
            // than the ingredients heading.
            item {
                Spacer(Modifier.height(4.dp))
                Text(strings.steps, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            // Steps use the same 1-based numbering as the ingredients, restarting from 1.
            itemsIndexed(suggestion.steps) { i, step ->
                Text("${i+1}.  $step", style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(vertical = 5.dp))
            }

            // A trailing spacer leaves room after the last step beyond the bottom content padding.
            item { Spacer(Modifier.height(8.dp)) }
        }
    }
}
