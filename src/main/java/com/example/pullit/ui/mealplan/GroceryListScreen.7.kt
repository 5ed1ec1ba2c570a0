package com.example.pullit.ui.mealplan

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.theme.TextSecondary
import com.example.pullit.ui.theme.TextTertiary

/** Кнопка-сабменю «перенести в категорию» для позиции списка покупок. */
@Composable
private fun ColumnScope.GroceryMoveMenu(
    strings: AppStrings,
    categoryKeys: List<String>,
    onMove: (String) -> Unit,
    categoryExpanded: MutableState<Boolean>,
) {
    // Disabled header item that only labels the menu.
    DropdownMenuItem(
        text = {
            Text(
                strings.groceryMoveToCategory,
                color = TextTertiary,
                fontWeight = FontWeight.SemiBold,
            )
        },
        onClick = {},
        enabled = false,
    )
    // Each key is shown as is and handed back to onMove unchanged. Picking one also sets
    // categoryExpanded to false, which closes the menu. An empty list leaves only the disabled
    // header.
    categoryKeys.forEach { key ->
        DropdownMenuItem(
            text = {
                androidx.compose.material3.Text(key)
            },
            onClick = {
                onMove(key)
                categoryExpanded.value = false
            },
        )
    }
}

/** Под-строка со списком блюд под позицией списка покупок. */
@Composable
private fun AnimatedVisibilityScope.GroceryRecipeSection(strings: AppStrings, recipes: List<String>) {
    // The 44.dp start padding indents the recipe list under its grocery row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 44.dp, top = 2.dp, end = 8.dp, bottom = 8.dp),
    ) {
        Text(
            strings.groceryFromRecipesLabel,
            color = TextTertiary,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(4.dp))
        // There is one row per title, in list order. An empty list still shows the label with
        // nothing under it.
        recipes.forEach { title ->
            Row(
                modifier = Modifier.padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, so it has no content description; the title text beside
                // it carries the meaning.
                Icon(
                    Icons.Outlined.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = TextTertiary,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    title,
                    color = TextSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** Expand arrow, rotated by the animated angle. */
@Composable
private fun ExpandIcon(rotationDegrees: State<Float>) {
    // Reading the State here, not taking a plain Float, keeps recomposition on each animation
    // frame inside this icon.
    Icon(
        Icons.Outlined.ExpandMore,
        contentDescription = null,
        modifier = Modifier
            .size(18.dp)
            .rotate(rotationDegrees.value),
        tint = TextTertiary,
    )
}
