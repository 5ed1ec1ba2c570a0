package com.example.pullit.ui.mealplan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.pullit.ui.localStrings
import com.example.pullit.viewmodel.MealPlanViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroceryListScreen(
    navController: NavController,
    model: MealPlanViewModel = viewModel()
) {
    val strings = localStrings.current
    val items by model.groceryItems.collectAsState()
    val isGenerating by model.isGeneratingGroceryList.collectAsState()
    var categoryInput by remember { mutableStateOf("") }

    val active = items.filter { !it.checked }
    // Together with active this splits items into two parts with no overlap.
    val checked = items.filter { it.checked }
    // Also a key of the grouping below, so a change of language regroups items under the new
    // placeholder.
    val otherPlaceholder = strings.groceryOtherCategory
    // "기타" 카테고리를 맨 앞에, 나머지는 이름순으로 정렬
    val grouped = remember(active, otherPlaceholder) {
        // Items with a null category and items whose category equals the placeholder text fall
        // into one group. Example: categories "Produce", null, "Dairy" give [placeholder, "Dairy",
        // "Produce"]. The remember keys compare lists by content, so a new but equal list does not
        // regroup.
        active
            .groupBy { it.category ?: otherPlaceholder }
            .entries
            .sortedWith(compareBy({ if (it.key == otherPlaceholder) 0 else 1 }, { it.key }))
            .map { it.key to it.value }
    }
    // Looks only at unchecked items, so it turns false once every categorized item is checked.
    val hasCategorized = active.any { it.category != null }
    val orderedCategories = grouped.map { it.first }
    // 카테고리별 접힘 상태는 이름 set으로 관리
    var collapsedNames by remember { mutableStateOf(emptySet<String>()) }
    // Plain remember keeps these sets across recomposition only, not across a configuration
    // change. Keying by name lets each state follow its group when the order changes.
    var expandedCheckedNames by remember { mutableStateOf(emptySet<String>()) }

    // 초기화 확인 모달이 의존하는 상태 — 값이 null이 아니면 모달이 열린 상태다.
    // 어떤 버튼을 눌렀는지 기억해 두어야 confirmButton이 어떤 루틴을 실행할지 알 수 있다.
    var clearConfirmMode by remember { mutableStateOf<ClearMode?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(strings.groceryList, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    val onGroceryBackClick: () -> Unit = remember(navController) {
                        { navController.popBackStack() }
                    }
                    IconButton(onClick = onGroceryBackClick) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        groceryListContent(
            strings = strings,
            model = model,
            isGenerating = isGenerating,
            items = items,
            active = active,
            hasCategorized = hasCategorized,
            grouped = grouped,
            orderedCategories = orderedCategories,
            otherPlaceholder = otherPlaceholder,
            checked = checked,
            categoryInput = categoryInput,
            setCategoryInput = { categoryInput = it },
            collapsedNames = collapsedNames,
            setCollapsedNames = { collapsedNames = it },
            expandedCheckedNames = expandedCheckedNames,
            setExpandedCheckedNames = { expandedCheckedNames = it },
            clearConfirmMode = clearConfirmMode,
            setClearConfirmMode = { clearConfirmMode = it },
            paddingValues = paddingValues
        )
    }

    // 초기화 확인 모달
    clearConfirmMode?.let { mode ->
        AlertDialog(
            onDismissRequest = { clearConfirmMode = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        when (mode) {
                            // The dialog closes only after the chosen call has been started, and
                            // dismissing it by any other route runs neither call.
                            ClearMode.SAVE_THEN_CLEAR -> model.saveSnapshotAndClearGrocery()
                            ClearMode.CLEAR_ONLY -> model.clearAllGrocery(saveAsSnapshot = false)
                        }
                        clearConfirmMode = null
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = when (mode) {
                            ClearMode.SAVE_THEN_CLEAR -> MaterialTheme.colorScheme.primary
                            // The error color marks the choice that clears items without saving a
                            // snapshot.
                            ClearMode.CLEAR_ONLY -> MaterialTheme.colorScheme.error
                        }
                    )
                ) {
                    Text(
                        text = when (mode) {
                            ClearMode.SAVE_THEN_CLEAR -> strings.saveAndClear
                            ClearMode.CLEAR_ONLY -> strings.clearWithoutSaving
                        }
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { clearConfirmMode = null }) { Text(strings.cancel) }
            },
            title = {
                Text(
                    when (mode) {
                        ClearMode.SAVE_THEN_CLEAR -> strings.saveAndClearConfirmTitle
                        ClearMode.CLEAR_ONLY -> strings.clearWithoutSavingConfirmTitle
                    }
                )
            }
        )
    }
}
