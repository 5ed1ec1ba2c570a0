package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.viewmodel.MealPlanViewModel

// Handlers and content lambdas for the grocery list's check and remove actions,
// the clear-bought and clear-all buttons, and the confirmation dialog text and buttons.
internal fun onToggleChecked(model: MealPlanViewModel, item: GroceryItem) {
    model.toggleGroceryChecked(item)
}

/**
 * Flips this item's id in the locally held set (the rows whose source recipes are shown): removes
 * it if present, adds it otherwise. The Set plus and minus operators return a new set, so the state
 * gets a new value rather than being changed in place.
 */
internal fun onToggleCheckedId(item: GroceryItem, state: MutableState<Set<String>>) {
    setCheckedIds(
        state,
        if (item.id in checkedIdsOf(state)) checkedIdsOf(state) - item.id else checkedIdsOf(state) + item.id,
    )
}

internal fun onRemoveItem(model: MealPlanViewModel, item: GroceryItem) {
    model.removeGroceryItem(item)
}

// Text changes are ignored here.
private fun onTextIgnored(it: String) {
}

@Composable
internal fun LazyItemScope.GroceryClearActions(
    list: List<GroceryItem>,
    state: MutableState<ClearMode?>,
    strings: AppStrings,
) {
    Spacer(Modifier.height(16.dp))
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The clear-bought button appears only when the list has items; the clear-all button below
        // is always shown.
        if (list.isNotEmpty()) {
            OutlinedButton(
                onClick = { setClearMode(state, ClearMode.BOUGHT) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = textSecondary),
            ) {
                // The icon has no content description because the text beside it names the button.
                Icon(
                    imageVector = Icons.Outlined.DeleteSweep,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(strings.groceryClearCompleted)
            }
        }
        TextButton(
            onClick = { setClearMode(state, ClearMode.ALL) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(strings.mealPlanClear, color = error)
        }
    }
}

/**
 * Dismissing only resets the mode; no model method is called, so nothing is removed.
 */
internal fun onDismissDialog(state: MutableState<ClearMode?>) {
    setClearMode(state, null)
}

@Composable
internal fun ConfirmDialogText(mode: ClearMode, strings: AppStrings) {
    // Holds the clear-all message too when the mode is ALL. The when must cover every ClearMode
    // value to compile.
    val groceryConfirmClearBought = when (mode) {
        ClearMode.BOUGHT -> strings.groceryClearCompletedTitle
        ClearMode.ALL -> strings.groceryClearAllTitle
    }
    Text(groceryConfirmClearBought, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun ConfirmButton(
    mode: ClearMode,
    model: MealPlanViewModel,
    state: MutableState<ClearMode?>,
    strings: AppStrings,
) {
    // The label names what the confirmation clears: the bought items or the whole list.
    TextButton(onClick = { confirmClear(mode, model, state) }) {
        Text(
            when (mode) {
                ClearMode.BOUGHT -> strings.groceryClearCompleted
                ClearMode.ALL -> strings.mealPlanClear
            },
            color = error,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Runs the chosen model action first, then sets the mode to null so the same confirmation cannot
 * fire again.
 */
private fun confirmClear(mode: ClearMode, model: MealPlanViewModel, state: MutableState<ClearMode?>) {
    when (mode) {
        ClearMode.BOUGHT -> model.clearCheckedGroceries()
        ClearMode.ALL -> model.clearAllGroceries()
    }
    setClearMode(state, null)
}

private fun setClearMode(state: MutableState<ClearMode?>, mode: ClearMode?) {
    state.value = mode
}

private fun checkedIdsOf(state: MutableState<Set<String>>): Set<String> = state.value

private fun setCheckedIds(state: MutableState<Set<String>>, ids: Set<String>) {
    state.value = ids
}
