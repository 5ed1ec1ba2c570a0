/*
 * Draws one ingredient row in a lazy list from the item at the given index. It shows the item's
 * text, a close button that calls viewModel.removeIngredient with that same index, and an indented
 * divider below. Removal is by position, so each row's button has to stay in step with the current
 * list.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.viewmodel.AiRecommendViewModel

/** Row content for an entered ingredient with a button that removes it. */
class AiRecommendIndexedItemContent(
    private val items: List<String>,
    private val viewModel: AiRecommendViewModel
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
        val item = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all width left over, so the 28dp button stays pinned at
            // the row's end even with long text.
            Text(
                text = item,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge
            )
            // Keying remember on index rebuilds the handler when a row's position shifts. In [a,
            // b, c], removing a moves b to index 0, so b's button then removes index 0 rather than
            // a stale 1.
            IconButton(
                onClick = remember(viewModel, index) { { viewModel.removeIngredient(index) } },
                modifier = Modifier.size(28.dp),
                content = { Icon(Icons.Default.Close, contentDescription = null) }
            )
        }
        // Placed after the Row, not inside it, so it spans below the whole row; the 16dp start
        // inset lines it up with the text.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
        )
    }
}
