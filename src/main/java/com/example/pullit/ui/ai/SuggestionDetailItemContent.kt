/*
 * Renders one numbered step of a list as a lazy-list item: a tinted circular badge holding the
 * step's one-based number beside the step text. SuggestionDetailItemContent keeps the step
 * strings, and its invoke reads the string at the given index. The private stepNumberContent
 * builds the badge from that same index, so the number and the text always match.
 */
package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.primary

/**
 * Holds the steps in display order; callers pass positions into this list as the index.
 */
class SuggestionDetailItemContent(
    private val items: List<String>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException, as List.get does.
        val step = items[index]

        // Top alignment keeps the badge beside the first line of text when a long step wraps.
        Row(
            modifier = Modifier.padding(vertical = 6.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {

            // Número visual
            Surface(
                shape = CircleShape,
                color = primary.copy(alpha = 0.12f),
                modifier = Modifier.size(32.dp),
                content = stepNumberContent(index)
            )

            Spacer(Modifier.width(12.dp))

            // Texto
            Text(
                text = step,
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 5.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontSize = 22.sp
            )
        }
    }
}

/**
 * The badge content of step [index]: its one-based number, centred.
 */
private fun stepNumberContent(index: Int): @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // Adds one to the zero-based list position, so index 0 shows 1 and index 4 shows 5.
        Text(
            text = "${index + 1}",
            color = primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
