/*
 * Draws one recommended recipe in a lazy list from the item at the given index. It builds a label
 * from the recipe's match score and the localized match text. The title and that label sit stacked
 * in a padded column, with an inset divider below.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxWidth
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.ui.AppStrings
import androidx.compose.foundation.lazy.LazyItemScope
import kotlin.math.roundToInt

/** Row content for a recommended recipe: title, match score and a divider below. */
class AiRecommendItemContent(
    private val items: List<RecipeRecommendation>,
    private val strings: AppStrings
) {
    /**
     * Called once per visible row with its position; index must be within items or the lookup
     * throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val recipe = items[index]
        // Scales by 100 and rounds to the nearest whole percent: 0.876 shows as 88%, and 0.29 as
        // 29% (truncating would show the float product 28.999999999999996 as 28%).
        val percent = "${(recipe.matchScore * 100.0).roundToInt()}% ${strings.aiIngredientMatchLabel}"
        // Column stacks the title above the percentage label, both aligned to the start edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SemiBold sets the title apart from the smaller secondary-coloured score line below
            // it.
            Text(
                text = recipe.title,
                fontWeight = FontWeight.SemiBold
            )
            // Uses the app's secondary text colour and labelSmall so the score reads as
            // subordinate detail.
            Text(
                text = percent,
                color = com.example.pullit.ui.theme.TextSecondary,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The divider sits outside the Column, spanning below the whole item. It is inset 16dp and
        // uses the half-alpha outlineVariant colour, matching the ingredient rows.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
        )
    }
}
