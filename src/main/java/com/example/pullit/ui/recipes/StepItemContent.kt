/*
 * Renders one editable step of a recipe's step list as a lazy list item: a numbered badge, an
 * instruction field, a remove button, the step's images and an add-image button. Each edit copies
 * the list held in stepsState, changes or drops the entry at index, and assigns the new list back,
 * so observers receive a fresh list rather than a mutated one. Before launching the image picker,
 * the item records its own position in stepImagePickerIndex.
 */
package com.example.pullit.ui.recipes

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.data.model.Step
import com.example.pullit.ui.theme.primary

@Composable
internal fun LazyItemScope.StepItemContent(
    items: List<Step>,
    index: Int,
    stepsState: MutableState<List<Step>>,
    stepImagePicker: ManagedActivityResultLauncher<String, Uri?>,
    stepImagePickerIndex: MutableIntState
) {
    // The step is read from items, but edits write to stepsState.value. Each lambda below copies
    // this captured step, so an edit starts from the step as it was rendered.
    val step = items[index]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Surface(
                modifier = Modifier
                    .size(28.dp)
                    .offset(y = 14.dp),
                shape = CircleShape,
                color = primary.copy(alpha = 0.15f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The badge is 1-based: index 0 shows "1".
                    Text(text = "${index + 1}")
                }
            }
            OutlinedTextField(
                value = step.instruction,
                onValueChange = { newValue ->
                    stepsState.value = stepsState.value.toMutableList().also {
                        // Only the entry at index is replaced. For example, editing index 1 of [A,
                        // B, C] gives [A, B', C].
                        it[index] = step.copy(instruction = newValue)
                    }
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "Step ${index + 1}") },
                maxLines = 6,
                minLines = 2,
                shape = RoundedCornerShape(10.dp),
                colors = editFieldColors()
            )
            IconButton(
                onClick = {
                    stepsState.value = stepsState.value.toMutableList().also {
                        // Removing a step shifts the later steps down. Removing index 0 of [A, B,
                        // C] leaves [B, C], whose badges then read 1 and 2.
                        it.removeAt(index)
                    }
                },
                modifier = Modifier
                    .size(36.dp)
                    .offset(y = 10.dp)
            ) {
                Icon(imageVector = Icons.Default.Close, contentDescription = "Remove step")
            }
        }

        if (!step.imageUrls.isEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // The grid's callback passes back the url that was clicked for deletion.
            StepImageGrid(step.imageUrls) { url ->
                stepsState.value = stepsState.value.toMutableList().also {
                    // Deleting an image uses the same copy-and-assign path, replacing the step
                    // with a copy whose imageUrls no longer contain url.
                    it[index] = step.copy(imageUrls = step.imageUrls - url)
                }
            }
        }

        // A step holds at most four images
        if (step.imageUrls.size < 4) {
            TextButton(
                onClick = {
                    // Remember which step the picked image belongs to
                    stepImagePickerIndex.intValue = index
                    stepImagePicker.launch("image/*")
                },
                modifier = Modifier.height(32.dp),
                contentPadding = PaddingValues(0.dp)
            ) {
                // The label shows the count against the cap, for example "Add image (3/4)". At
                // four images the whole button is hidden by the check above.
                Text(text = "Add image (${step.imageUrls.size}/4)")
            }
        }

        // A divider follows every step except the last. The check uses the current size of
        // stepsState rather than items, so with three steps only indices 0 and 1 get one.
        if (index < stepsState.value.size - 1) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
            )
        }
    }
}
