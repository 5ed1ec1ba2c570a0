package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.theme.border
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.surface
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.viewmodel.MealPlanViewModel

/**
 * Grocery list screen: an add-item row, a progress row while the view model categorizes items, and
 * an empty-state placeholder when there are no items.
 */
@Composable
fun GroceryListScreen(
    onBack: () -> Unit,
    viewModel: MealPlanViewModel = hiltViewModel()
) {
    val groceryItems by viewModel.groceryItems.collectAsState()
    val isCategorizing by viewModel.isCategorizingGroceries.collectAsState()
    val isGeneratingLink by viewModel.isGeneratingInstacartLink.collectAsState()
    val generateError by viewModel.generateError.collectAsState()
    val context = LocalContext.current
    val s = AppStrings.current

    // The draft text lives only in this composition's `remember` and reaches the view model only
    // when Add is tapped.
    var customItemText by remember { mutableStateOf("") }


    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Items
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Add item input
            item {
                // The input row is the first lazy item, so it scrolls away with the list rather
                // than staying pinned.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OutlinedTextField(
                        value = customItemText,
                        onValueChange = { customItemText = it },
                        placeholder = { Text(s.addAnItem, color = textTertiary) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            unfocusedBorderColor = border,
                            focusedBorderColor = primary,
                            unfocusedTextColor = textPrimary,
                            focusedTextColor = textPrimary,
                            cursorColor = primary,
                            unfocusedContainerColor = surface,
                            focusedContainerColor = surface
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        modifier = Modifier.weight(1f)
                    )
                    // The `isNotBlank` check in `onClick` matches `enabled`, so whitespace-only
                    // input can never be added.
                    Button(
                        onClick = {
                            if (customItemText.isNotBlank()) {
                                // The text is trimmed before it reaches the view model, so "  milk
                                // " is stored as "milk". The blank check above means the trimmed
                                // value is never empty.
                                viewModel.addCustomGroceryItem(customItemText.trim())
                                // Clearing the field after adding makes it blank, which disables
                                // the button until new text is typed. A second tap therefore
                                // cannot add the same item again.
                                customItemText = ""
                            }
                        },
                        enabled = customItemText.isNotBlank()
                    ) {
                        Text(s.add, color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // Categorizing indicator
            if (isCategorizing) {
                // The progress row follows the input row and appears only while `isCategorizing`
                // is true.
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IOSActivityIndicator(color = primary, size = 20.dp)
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(text = s.groceryCategorizing, color = textSecondary)
                    }
                }
            }

            // The empty state needs both an empty list and no categorizing in progress. This keeps
            // the "no items" message from showing next to the progress row while results are still
            // pending.
            if (groceryItems.isEmpty() && !isCategorizing) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The icon is decorative; a null `contentDescription` makes screen
                            // readers skip it.
                            Icon(
                                Icons.Filled.ShoppingCart,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = textTertiary
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(text = s.noItemsYet, color = textSecondary, style = MaterialTheme.typography.titleMedium)
                            Text(
                                text = s.noItemsHint,
                                color = textTertiary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }

    }
}
