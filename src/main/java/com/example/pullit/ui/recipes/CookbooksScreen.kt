/*
 * Lists the user's cookbooks and lets the user open, reorder, delete, restore and create them, all
 * through a shared RecipeListViewModel. The view model's cookbooks flow is copied into a local
 * mutable list, orderedCookbooks, which the drag gesture rearranges in place. That copy is
 * refreshed only when no drag is running, so a drag in progress is never overwritten. The held
 * cookbook's id and its drag offset are shared by every row's gesture and graphics layer. Deleting
 * goes through the view model, whose undoCookbook value drives the undo bar.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.data.model.Cookbook
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.theme.background
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.RecipeListViewModel

/**
 * The Cookbooks tab: the cookbooks in the user's order with their recipe counts. A long press and
 * drag moves a cookbook, a swipe reveals delete (undoable for 5 s), a tap opens it.
 */
@Composable
fun CookbooksScreen(navController: NavController, viewModel: RecipeListViewModel = viewModel()) {
    val strings = LocalStrings.current
    val cookbooks by viewModel.cookbooks.collectAsState()
    val recipes by viewModel.recipes.collectAsState()
    // Non-null while a deleted cookbook can still be restored; its title feeds the undo bar.
    val undoCookbook by viewModel.undoCookbook.collectAsState()
    var showCreateDialog by remember { mutableStateOf(false) }

    val listState = rememberLazyListState()
    // The list the rows are drawn from and the one the drag gesture mutates; cookbooks itself is
    // only copied in.
    val orderedCookbooks = remember { mutableStateListOf<Cookbook>() }
    // Id of the held cookbook, or null when no drag is running.
    val draggingKey = remember { mutableStateOf<String?>(null) }
    // Offset of the held row, read through that row's graphics layer.
    val draggingOffset = remember { mutableFloatStateOf(0f) }
    // The list shown is refilled from the view model only while no row is being dragged, and only
    // when the view model's list changed, so a drop never snaps back to the old order first.
    var appliedCookbooks by remember { mutableStateOf<List<Cookbook>?>(null) }
    val isDragging = draggingKey.value != null
    // Keyed on both, so it reruns on every emission and again when a drag ends; a list emitted
    // mid-drag is applied at release. The identity check skips a refill when this exact list
    // instance was already copied, as when only isDragging flipped back.
    LaunchedEffect(cookbooks, isDragging) {
        if (!isDragging && cookbooks !== appliedCookbooks) {
            orderedCookbooks.clear()
            orderedCookbooks.addAll(cookbooks)
            appliedCookbooks = cookbooks
        }
    }
    // Set of ids of recipes that still exist, rebuilt only when recipes change; each row's count
    // tests against it.
    val recipeIds = remember(recipes) { recipes.mapTo(HashSet()) { it.id } }
    val onCookbookTap: (String) -> Unit = { id -> navController.navigate(Screen.CookbookDetail.createRoute(id)) }

    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            IOSLargeTopBar(
                title = strings.tabCookbooks,
                actions = {
                    IconButton(onClick = { showCreateDialog = true }) {
                        Icon(Icons.Filled.Add, contentDescription = strings.newCookbook)
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Requires both lists to be empty. On the first frame cookbooks may already hold data
            // while the effect has not yet copied it, and an empty list is drawn then instead of
            // flashing the empty state.
            if (cookbooks.isEmpty() && orderedCookbooks.isEmpty()) {
                EmptyState(strings.noCookbooksYet, strings.createCookbooksSubtitle) {
                    Button(
                        onClick = { showCreateDialog = true },
                        colors = ButtonDefaults.buttonColors(containerColor = primary),
                    ) { Text(strings.createCookbook) }
                }
            } else {
                // Cookbook rows are the list's only items, so a row's lazy index is its place in
                // orderedCookbooks, which the drag gesture relies on.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(bottom = 88.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The key is the cookbook id, or the index when the lookup returns null. The
                    // id keeps a row's swipe and drag state attached to its cookbook while rows
                    // move.
                    items(
                        count = orderedCookbooks.size,
                        key = CookbookListItemKey({ (it as Cookbook).id }, orderedCookbooks).let { lookup ->
                            { index: Int -> lookup(index) ?: index }
                        },
                        contentType = CookbookListItemContentType(CookbookListNullContentType, orderedCookbooks),
                    ) { index ->
                        val cookbook = orderedCookbooks[index]
                        // Counts only members that still exist. A cookbook with five ids, two of
                        // them for deleted recipes, shows 3.
                        val count = viewModel.recipeIdsOf(cookbook).count { it in recipeIds }
                        // Only the row whose id matches draggingKey is marked as held for the
                        // layer. pointerInput restarts its gesture whenever the cookbook at this
                        // slot changes.
                        Box(
                            modifier = Modifier
                                .graphicsLayer(DraggingGraphicsLayer(draggingKey.value == cookbook.id, draggingOffset))
                                .pointerInput(cookbook.id) {
                                    // The gesture receives the shared drag state, the local list
                                    // it reorders, the list state and the view model.
                                    cookbookDragGesture(cookbook, draggingKey, draggingOffset, viewModel, orderedCookbooks, listState)
                                },
                        ) {
                            // Delete sits on the trailing side and deletes at once; the undo bar
                            // is how a deletion is reversed.
                            IOSSwipeRow(
                                trailingActions = listOf(
                                    IOSSwipeAction(
                                        icon = Icons.Outlined.Delete,
                                        label = strings.delete,
                                        tint = Color.White,
                                        background = error,
                                        onClick = { viewModel.deleteCookbook(cookbook) },
                                    ),
                                ),
                            ) {
                                CookbookRow(
                                    cookbook = cookbook,
                                    count = count,
                                    strings = strings,
                                    onClick = CookbookTapAction(onCookbookTap, cookbook),
                                )
                            }
                        }
                    }
                }
            }

            // Local copy so the null check smart-casts the delegated state.
            val undo = undoCookbook
            if (undo != null) {
                // Drawn over the bottom of the list. The list's 88 dp bottom padding lets its last
                // row scroll above that area.
                UndoBar(
                    title = undo.title,
                    strings = strings,
                    onUndo = { viewModel.undoDeleteCookbook() },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }

    // The dialog closes before the view model creates the cookbook; the Create button stays
    // disabled while the name is blank.
    if (showCreateDialog) {
        NewCookbookDialog(
            strings = strings,
            onDismiss = { showCreateDialog = false },
            onCreate = { title ->
                showCreateDialog = false
                viewModel.createCookbook(title)
            },
        )
    }
}

/**
 * One row: icon tile, title, member count with its unit word, and chevron. The divider is inset 72
 * dp, which is 16 dp padding plus the 44 dp tile plus the 12 dp gap, so it starts under the text.
 */
@Composable
private fun CookbookRow(cookbook: Cookbook, count: Int, strings: AppStrings, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(background)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(primary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Outlined.MenuBook, contentDescription = null, tint = primary)
            }
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(
                    text = cookbook.title,
                    color = textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "$count ${strings.recipesUnit}",
                    color = textSecondary,
                    fontSize = 13.sp,
                )
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = textTertiary, modifier = Modifier.size(18.dp))
        }
        HorizontalDivider(modifier = Modifier.padding(start = 72.dp), thickness = 0.5.dp)
    }
}

/** Shown while a deleted cookbook can still be restored. */
@Composable
private fun UndoBar(title: String, strings: AppStrings, onUndo: () -> Unit, modifier: Modifier) {
    // Colors are inverted: textPrimary fills the surface and background colors the title.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = textPrimary,
        shadowElevation = 6.dp,
        modifier = modifier.padding(16.dp).fillMaxWidth(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        ) {
            Text(
                text = title,
                color = background,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onUndo) {
                // The undo label comes from the selection group of the string table.
                Text(strings.selection.undo, color = primary, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun NewCookbookDialog(strings: AppStrings, onDismiss: () -> Unit, onCreate: (String) -> Unit) {
    // Held only while the dialog is composed, so the field starts empty each time the dialog
    // opens.
    var title by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.newCookbook) },
        text = {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                placeholder = { Text(strings.cookbookName) },
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = { onCreate(title) }, enabled = title.isNotBlank()) { Text(strings.create) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(strings.cancel) }
        },
    )
}
