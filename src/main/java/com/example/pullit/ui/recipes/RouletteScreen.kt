/*
 * Shows the recipes as an endlessly repeating horizontal strip of cards and picks one at random by
 * animating a slot position forward. The committed position lives in scrollPosition, and a drag
 * adds dragOffset on top of it. Their sum, rounded, is centreSlot, which modulo the list size
 * gives the landed recipe: its title is shown under the strip and the outlined button opens it.
 * RouletteStrip follows the same sum through a snapshotFlow and scrolls its LazyRow to match, so
 * the row is never scrolled by touch. While a spin runs, isShuffling disables the spin button,
 * hides the open button and re-keys the drag handler.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.launch

/** Slots a spin passes at least before it lands; whole laps of the list are added up to this. */
private const val ROULETTE_MIN_SPIN_SLOTS = 24

/** How many laps of the recipe list the strip holds; position 0 sits in the middle lap. */
private const val ROULETTE_STRIP_LAPS = 1000

/**
 * Recipe roulette (Screen.Roulette): the recipes on a horizontal strip, one slot per recipe,
 * repeating. The position is a float in slots (0 = the first recipe centred); a drag moves it
 * (rouletteDragHandler), a spin runs it forward to a random recipe, and the recipe in the centre
 * slot is the pick that "View Recipe" opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RouletteScreen(
    navController: NavController,
    viewModel: RecipeListViewModel = viewModel(),
) {
    val strings = LocalStrings.current
    val recipes by viewModel.recipes.collectAsState()
    val scope = rememberCoroutineScope()
    // The committed position in slots, which the spin animates. It is remembered once, so
    // recompositions keep the same Animatable.
    val scrollPosition = remember { Animatable(0f) }
    // Kept as a State object rather than a delegated var because the object itself is handed to
    // rouletteDragHandler. A delegated Boolean would only pass the value as it was at that moment.
    val isShuffling = remember { mutableStateOf(false) }
    // Slots added on top of scrollPosition by a drag. Every spin sets it back to 0 before it
    // animates.
    val dragOffset = remember { mutableFloatStateOf(0f) }
    // Only switches the spin button's label. It is set in the spin's finally block, so even a
    // cancelled spin flips it.
    var hasSpun by remember { mutableStateOf(false) }

    // A changed list changes what each slot holds, so the strip starts again at its first recipe.
    val recipeIds = recipes.map { it.id }
    // Keyed on the list of ids, so it runs on first composition and again whenever ids are added,
    // removed or reordered. A change that keeps the same ids in the same order, such as an edited
    // title, does not restart it.
    LaunchedEffect(recipeIds) { resetScrollPosition(scrollPosition) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.rouletteTitle) },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() },
                        content = ComposableSingletonsRecipeDetailScreen.backIcon,
                    )
                },
            )
        },
    ) { padding ->
        if (recipes.isEmpty()) {
            // The early return below skips everything that divides by the list size: with 0
            // recipes, centreSlot.mod(0) would throw ArithmeticException and Random.nextInt(0)
            // would throw IllegalArgumentException.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(strings.rouletteEmptyTitle, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(strings.rouletteEmptySubtitle, color = textSecondary, textAlign = TextAlign.Center)
            }
            return@Scaffold
        }

        // Always at least 1 here, because of the early return above.
        val count = recipes.size
        // The slot in the centre, counted from the first recipe; it wraps round the list.
        val centreSlot by remember {
            // derivedStateOf makes readers recompose only when the rounded slot changes, not on
            // every animation frame of the float. For example, 3.2 and 3.4 both give 4? No: both
            // round to 3, so no recomposition; 3.5 rounds to 4 and triggers one.
            derivedStateOf { (scrollPosition.value + dragOffset.floatValue).roundToInt() }
        }
        // mod, unlike %, never returns a negative result, so a drag to the left still wraps. For
        // example, centreSlot -1 with 5 recipes gives index 4, the last recipe.
        val landed = recipes[centreSlot.mod(count)]

        // Scrolls, so the buttons stay reachable on short screens and in landscape.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(24.dp))
            Text(strings.rouletteSpinTitle, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(24.dp))

            // centreSlot drives only the highlight. Scrolling reads positionOf inside a
            // snapshotFlow, so per-frame position changes scroll the row without recomposing this
            // screen.
            RouletteStrip(
                recipes = recipes,
                centreSlot = centreSlot,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp)
                    // Keyed on isShuffling: the handler reads it once, so it restarts when a spin
                    // starts or ends.
                    .pointerInput(isShuffling.value) {
                        rouletteDragHandler(isShuffling, scrollPosition, scope, dragOffset)
                    },
                positionOf = { scrollPosition.value + dragOffset.floatValue },
            )

            Spacer(Modifier.height(20.dp))
            // During a spin an ellipsis stands in for the title, instead of flashing every recipe
            // that passes.
            Text(
                text = if (isShuffling.value) "…" else landed.title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
            Spacer(Modifier.height(24.dp))

            Button(
                onClick = {
                    scope.launch {
                        // Setting this first disables the button, hides "View Recipe" and restarts
                        // the pointerInput block that is keyed on it.
                        isShuffling.value = true
                        // Clears any leftover drag, so the slot the animation stops on is exactly
                        // the centred slot.
                        dragOffset.floatValue = 0f
                        // Every spin starts from the first slot and runs whole laps forward to the
                        // picked recipe, so the pick is exactly the slot it stops on.
                        resetScrollPosition(scrollPosition)
                        val pick = Random.nextInt(count)
                        // Rounds the minimum up to whole laps. With 5 recipes, (24 + 4) / 5 = 5
                        // laps, so the target is 25 + pick. With 30 recipes it is 1 lap (30 +
                        // pick). With 1 recipe it is 24 laps (target 24).
                        val laps = (ROULETTE_MIN_SPIN_SLOTS + count - 1) / count
                        try {
                            // The target is laps * count + pick, and that value mod count is pick,
                            // so when the animation ends recipes[pick] is the landed recipe.
                            scrollPosition.animateTo(
                                targetValue = (laps * count + pick).toFloat(),
                                animationSpec = tween(durationMillis = 2600, easing = FastOutSlowInEasing),
                            )
                            // Reached only when animateTo returns normally. A cancelled animation
                            // throws, which skips this line and goes straight to the finally
                            // block.
                            settleScrollPosition(scrollPosition, scrollPosition.value)
                        } finally {
                            // Runs even when the spin is cancelled, for example when the scope
                            // leaves composition, so the button can never stay disabled.
                            hasSpun = true
                            isShuffling.value = false
                        }
                    }
                },
                enabled = !isShuffling.value,
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.White),
            ) {
                Text(if (hasSpun) strings.rouletteSpinAgain else strings.rouletteTapToSpin, fontWeight = FontWeight.Bold)
            }

            // Hidden during a spin, so it cannot open whatever recipe happens to be passing under
            // the centre at that moment.
            if (!isShuffling.value) {
                Spacer(Modifier.height(12.dp))
                OutlinedButton(
                    onClick = { navController.navigate(Screen.RecipeDetail.createRoute(landed.id)) },
                    modifier = Modifier
                        .padding(horizontal = 32.dp)
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                ) {
                    Text(strings.rouletteViewRecipe, color = primary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * The strip: a LazyRow of ROULETTE_STRIP_LAPS laps of [recipes], scrolled (not by the user) so that
 * slot [positionOf] sits in the centre; whole slots pick the item, the fraction shifts it.
 */
@Composable
private fun RouletteStrip(
    recipes: List<Recipe>,
    centreSlot: Int,
    modifier: Modifier,
    positionOf: () -> Float,
) {
    val count = recipes.size
    // The row has count times 1000 items, for example 5000 for 5 recipes. LazyRow composes only
    // the visible ones.
    val stripSize = count * ROULETTE_STRIP_LAPS
    // Slot 0 is the first recipe of the middle lap, so drags either way stay on the strip.
    val origin = count * (ROULETTE_STRIP_LAPS / 2)
    val slotWidth = 150.dp
    // One slot in pixels, used to turn the fractional part of the position into a scroll offset.
    val slotPx = with(LocalDensity.current) { slotWidth.toPx() }
    // Used only for the first frame, so the row opens on slot 0. After that the effect below
    // drives it.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = origin)

    // Restarts when the list size or the density changes, because origin and slotPx depend on
    // them. The lambda captured here reads the same remembered states as later ones would.
    LaunchedEffect(count, slotPx) {
        // snapshotFlow emits again whenever a state read inside positionOf changes, which means on
        // every animation frame and every drag move.
        snapshotFlow(positionOf).collect { position ->
            val whole = floor(position)
            val index = (origin + whole.toInt()).coerceIn(0, stripSize - 1)
            // For example, position 3.4 with slotPx 420 scrolls to item origin + 3 with an offset
            // of 168 px. coerceIn clamps positions that are past either end of the strip.
            listState.scrollToItem(index, ((position - whole) * slotPx).roundToInt())
        }
    }

    BoxWithConstraints(modifier) {
        // Side padding that puts the first visible slot in the middle of the strip.
        val side = ((maxWidth - slotWidth) / 2).coerceAtLeast(0.dp)
        LazyRow(
            state = listState,
            userScrollEnabled = false,
            contentPadding = PaddingValues(horizontal = side),
            modifier = Modifier.fillMaxSize(),
        ) {
            items(stripSize) { slot ->
                val recipe = recipes[slot.mod(count)]
                // Position 3.6 scrolls 0.6 of a slot into item origin + 3, which puts the
                // viewport's centre in item origin + 4. centreSlot rounds 3.6 to 4, so the
                // highlighted card is the one nearest the centre.
                val centred = slot == origin + centreSlot
                Box(
                    modifier = Modifier
                        .width(slotWidth)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                ) {
                    RouletteCard(recipe, centred)
                }
            }
        }
    }
}

/**
 * The centred card is drawn at full size with a primary border and a deeper shadow, while every
 * other card is scaled to 0.88.
 */
@Composable
private fun RouletteCard(recipe: Recipe, centred: Boolean) {
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = if (centred) 6.dp else 1.dp,
        border = if (centred) BorderStroke(2.dp, primary) else null,
        modifier = Modifier
            .fillMaxSize()
            .scale(if (centred) 1f else 0.88f),
    ) {
        Column {
            // coverImagePath is preferred over imageUrl when both are set, and either one is
            // passed to RemoteImage as the url.
            val cover = recipe.coverImagePath ?: recipe.imageUrl
            if (cover != null) {
                RemoteImage(
                    url = cover,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(130.dp)
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(130.dp)
                        .background(primary.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // take(1) on an empty title returns an empty string, which leaves the
                    // placeholder box blank.
                    Text(recipe.title.take(1), fontSize = 40.sp, color = primary, fontWeight = FontWeight.Bold)
                }
            }
            Text(
                recipe.title,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(10.dp),
            )
        }
    }
}
