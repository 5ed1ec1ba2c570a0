/*
 * Runs a recipe's steps as a full-screen pager for cooking. The recipe comes from the view model's
 * flow for the id, and its decoded steps set the pager's page count. The pager's current page is
 * the one shared index: the header counter, the previous, next and Done buttons, and the
 * read-aloud button all read it, and any change to it stops speech. One TextToSpeechController is
 * remembered for the screen's lifetime. Its isSpeaking flow decides whether the round button
 * speaks or stops, and which icon it shows.
 */
package com.example.pullit.ui.cooking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Step
import com.example.pullit.service.TextToSpeechController
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.theme.CookingBg
import com.example.pullit.ui.theme.CookingCard
import com.example.pullit.ui.theme.CookingText
import com.example.pullit.ui.theme.Primary
import com.example.pullit.ui.theme.TextSecondary
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * Cooking mode: one page per step of the recipe (its stepsJson) with the step's text and images,
 * previous and next buttons, and a button that reads the current step aloud. Turning the page
 * stops the reading; leaving the screen shuts the speech engine down.
 */
@Composable
fun CookingModeScreen(recipeId: String, navController: NavController) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so it is not
    // created anew on each recomposition.
    val viewModel: RecipeListViewModel = viewModel()
    // Keyed on recipeId, so the flow is built once per recipe rather than on every recomposition;
    // a different id builds a new flow.
    val recipeFlow = remember(recipeId) { viewModel.recipeFlow(recipeId) }
    // Null until the flow first emits, which selects the spinner branch below instead of the
    // pager.
    val recipe by recipeFlow.collectAsState(initial = null)
    // Decoded again only when stepsJson changes. A missing stepsJson, or one that fails to decode,
    // gives an empty list instead of an exception, so such a recipe shows no pages and no bottom
    // controls.
    val steps = remember(recipe?.stepsJson) {
        recipe?.stepsJson
            ?.let { runCatching { viewModel.json.decodeFromString(ListSerializer(Step.serializer()), it) }.getOrNull() }
            .orEmpty()
    }

    // The page count is read through a lambda, so the pager follows the steps list when it
    // changes; with zero steps it has no pages.
    val pagerState = rememberPagerState { steps.size }
    // derivedStateOf makes readers recompose only when the page index changes, not on every scroll
    // frame. The index is zero-based: on the third of five steps it is 2, and the header shows "3
    // / 5".
    val currentStepIndex = remember { derivedStateOf { pagerState.currentPage } }
    // The step buttons scroll the pager from this scope, which is tied to the screen and cancelled
    // when it leaves composition.
    val scope = rememberCoroutineScope()

    // Remembered without keys, so a single controller serves the whole visit and the isSpeaking
    // state always refers to it.
    val tts = remember { TextToSpeechController(context) }
    val isSpeaking by tts.isSpeaking.collectAsState()
    // Keyed on the controller itself, so the effect's disposal runs when the screen leaves
    // composition, not on recompositions.
    DisposableEffect(tts) { TtsShutdownEffect(tts) }
    // A page turn ends the reading of the previous step.
    LaunchedEffect(currentStepIndex.value) { tts.stop() }

    // Header on top, the pager taking all remaining height through weight(1f), and the step
    // controls at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CookingBg)
            .systemBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(IOSIcons.Close, contentDescription = strings.back, tint = CookingText)
            }
            // weight(1f) gives the title the space between the close button and the counter, so a
            // long title is cut with an ellipsis instead of pushing the counter off screen.
            Text(
                text = recipe?.title.orEmpty(),
                color = CookingText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Shown only when there are steps, so an empty or undecodable recipe never shows a
            // counter like "1 / 0".
            if (steps.isNotEmpty()) {
                Text(
                    text = "${currentStepIndex.value + 1} / ${steps.size}",
                    color = TextSecondary,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(end = 12.dp),
                )
            }
        }

        // While the recipe is null a spinner fills the pager's slot. Once a recipe with no steps
        // loads, the pager is shown with zero pages.
        if (recipe == null) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                IOSActivityIndicator(color = CookingText)
            }
        } else HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) { page ->
            CookingStepPage(
                label = "${strings.recipeDetailStepPrefix} ${page + 1}",
                step = steps[page],
            )
        }

        // The controls only exist when steps is non-empty, which keeps
        // steps[currentStepIndex.value] in the read-aloud handler in range.
        if (steps.isNotEmpty()) {
            // With a single step, both isFirst and isLast are true: previous is disabled and Done
            // replaces next.
            val isFirst = currentStepIndex.value == 0
            val isLast = currentStepIndex.value == steps.lastIndex
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Disabled on the first page. The scroll helper is launched in the screen's scope
                // rather than run inside the click handler.
                FilledIconButton(
                    onClick = { scope.launch { scrollToPreviousStep(pagerState, currentStepIndex) } },
                    enabled = !isFirst,
                    modifier = Modifier
                        .size(56.dp)
                        .testTag("cookingPreviousStep"),
                    colors = cookingButtonColors(),
                ) {
                    Icon(IOSIcons.ChevronLeft, contentDescription = null)
                }
                // Acts as a toggle. While speaking it only stops; otherwise it reads the
                // instruction of the page currently shown.
                FilledIconButton(
                    onClick = {
                        if (isSpeaking) tts.stop()
                        else tts.speak(steps[currentStepIndex.value].instruction)
                    },
                    modifier = Modifier
                        .size(72.dp)
                        .testTag("cookingReadAloud"),
                    shape = CircleShape,
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = Primary,
                        contentColor = Color.White,
                    ),
                ) {
                    Icon(
                        if (isSpeaking) Icons.Outlined.Stop else Icons.AutoMirrored.Outlined.VolumeUp,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                    )
                }
                // On the last page the next button gives way to Done, which leaves the screen the
                // same way the close button does.
                if (isLast) {
                    Button(
                        onClick = { navController.popBackStack() },
                        modifier = Modifier.height(56.dp),
                        shape = RoundedCornerShape(28.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = CookingCard, contentColor = CookingText),
                    ) {
                        Text(strings.done, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    }
                } else {
                    FilledIconButton(
                        onClick = { scope.launch { scrollToNextStep(pagerState, currentStepIndex) } },
                        modifier = Modifier
                            .size(56.dp)
                            .testTag("cookingNextStep"),
                        colors = cookingButtonColors(),
                    ) {
                        Icon(IOSIcons.ChevronRight, contentDescription = null)
                    }
                }
            }
        }
    }
}

/**
 * Shared by the previous and next buttons. The disabled colours are faded copies of the normal
 * ones, so the previous button on the first page looks dimmed rather than hidden.
 */
@Composable
private fun cookingButtonColors() = IconButtonDefaults.filledIconButtonColors(
    containerColor = CookingCard,
    contentColor = CookingText,
    disabledContainerColor = CookingCard.copy(alpha = 0.4f),
    disabledContentColor = CookingText.copy(alpha = 0.3f),
)

/** One step: its "Step n" label, its text and its images, on a card that scrolls when long. */
@Composable
private fun CookingStepPage(label: String, step: Step) {
    // The modifier order matters. The first padding is the margin around the card, the clip rounds
    // the card before its background is drawn, and the inner padding comes after verticalScroll,
    // so the padding scrolls together with a long instruction.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(CookingCard)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text(text = label, color = Primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        Text(text = step.instruction, color = CookingText, fontSize = 24.sp, lineHeight = 34.sp)
        // Each image gets its own spacer above it and is shown at full width in a 4:3 box; a step
        // with no images adds nothing below its text.
        step.imageUrls.forEach { url ->
            Spacer(Modifier.height(16.dp))
            RemoteImage(
                url = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
                    .clip(RoundedCornerShape(14.dp)),
            )
        }
    }
}
