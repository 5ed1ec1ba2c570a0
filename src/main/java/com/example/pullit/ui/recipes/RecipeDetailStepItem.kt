package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.data.model.Step
import com.example.pullit.ui.theme.primary

/**
 * One row of the recipe's step list: a numbered badge with a connecting line to the
 * next step, followed by the step's instruction text and optional images.
 */
@Composable
fun LazyItemScope.RecipeDetailStepItem(
    items: List<Step>,
    steps: List<Step>,
    ingredientNames: List<String>,
    viewerState: MutableState<Pair<List<String>, Int>?>,
    index: Int
) {
    // Reads the step from items by index, so index must be a valid position in items; steps is
    // used only to decide whether this row is the last one.
    val step = items[index]
    // The outline color at 30% alpha is the connector color, and it is the key that decides when
    // the remembered draw function is rebuilt.
    val outlineVariant = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)

    // IntrinsicSize.Min gives the row the height of its tallest child, usually the text column, so
    // the fillMaxHeight badge column and the weighted connector below can stretch to that height
    // instead of collapsing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Number badge + vertical connecting line
        Column(
            modifier = Modifier.fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Surface(
                modifier = Modifier.size(32.dp),
                shape = CircleShape,
                color = primary.copy(alpha = 0.15f)
            ) {
                // The badge shows a one-based number: index 0 displays "1".
                StepNumberContent(index = index)
            }

            // The connector is drawn only when this is not the last entry of steps: with 4 steps,
            // indices 0 to 2 get a line and index 3 gets none. The same test adds 20dp of bottom
            // padding to the content column, so the last row has no trailing gap.
            if (index < steps.size - 1) {
                // weight(1f) makes the 2dp-wide box take all height in the column left below the
                // 32dp badge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .width(2.dp)
                        .drawBehind(
                            onDraw = remember(outlineVariant) {
                                // remember keyed on the color reuses the same draw function object
                                // across recompositions until the color changes.
                                StepConnectorDrawer(outlineVariant)
                            }
                        )
                )
            }
        }

        // Step content
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = if (index < steps.size - 1) 20.dp else 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = buildHighlightedText(step.instruction, ingredientNames),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp,
                lineHeight = 22.sp
            )

            // Steps without images skip both the spacer and the grid, so no empty 10dp gap
            // appears.
            if (step.imageUrls.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                StepImageDisplayGrid(
                    imageUrls = step.imageUrls,
                    onImageClick = remember(step) {
                        // Keyed only on step, so the handler is rebuilt for a new step but keeps
                        // the viewerState it was first given.
                        StepImageClickHandler(
                            step = step,
                            viewerState = viewerState
                        )
                    }
                )
            }
        }
    }
}

private fun StepConnectorDrawer(outlineVariant: Color): DrawScope.() -> Unit {
    return object : Function1<DrawScope, Unit> {
        override fun invoke(drawScope: DrawScope) {
            drawScope.apply {
                // Draws a vertical line from top to bottom at the horizontal center of the box,
                // with the 2dp stroke converted to pixels using the current density.
                drawLine(
                    color = outlineVariant,
                    start = Offset(size.width / 2, 0f),
                    end = Offset(size.width / 2, size.height),
                    strokeWidth = 2.dp.toPx()
                )
            }
        }
    }
}

@Composable
private fun StepNumberContent(index: Int) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "${index + 1}",
            color = primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

private fun StepImageClickHandler(
    step: Step,
    viewerState: MutableState<Pair<List<String>, Int>?>
): (Int) -> Unit {
    // Tapping an image writes the step's full URL list with the tapped position into the shared
    // viewerState, so any composable reading it gets the whole list plus where to start.
    return { imageIndex ->
        viewerState.value = Pair(step.imageUrls, imageIndex)
    }
}
