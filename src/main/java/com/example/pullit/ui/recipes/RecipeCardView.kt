/*
 * Draws a recipe as a grid card and holds the cover rule shared with the generating card: a
 * non-blank coverImagePath, else a non-blank imageUrl, else null. The card stacks a square cover
 * box above a text column. The favorite button and the multi-select mark sit over the image, and
 * the text column holds the title and an optional meta row. Selection shows as a primary border
 * plus the check icon, and taps and long presses both go through one combinedClickable.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.theme.cardBackground
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary

/**
 * A recipe in a grid: cover (coverImagePath, else imageUrl), title and cook time / calories.
 * The heart shows only when [onFavoritesClick] is given; in multi-select mode a check mark shows
 * whether the card is selected.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecipeCardView(
    recipe: Recipe,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onFavoritesClick: (() -> Unit)? = null,
    isSelected: Boolean = false,
    isMultiSelectMode: Boolean = false,
) {
    // One shape serves clip, background and the selection border, so all three follow the same
    // 14dp corners.
    val shape = RoundedCornerShape(14.dp)
    // The border is added through then only when the card is selected. combinedClickable is the
    // experimental API that the opt-in covers, and with a null onLongClick it reacts to taps
    // alone.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(cardBackground)
            .then(if (isSelected) Modifier.border(2.dp, primary, shape) else Modifier)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
    ) {
        // aspectRatio(1f) makes the cover box as tall as the card is wide, so cards in a grid row
        // line up.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
        ) {
            RemoteImage(
                url = recipeCoverUrl(recipe),
                contentDescription = recipe.title,
                modifier = Modifier.fillMaxSize(),
            )
            // Without an onFavoritesClick the heart is left out entirely rather than shown
            // disabled.
            if (onFavoritesClick != null) {
                IconButton(
                    onClick = onFavoritesClick,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(36.dp),
                ) {
                    // A 25% black circle behind the heart keeps the white outline readable over
                    // bright covers.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.25f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A favorited recipe gets a filled heart in the error color and the
                        // description Unfavorite, which names the action a tap performs.
                        Icon(
                            imageVector = if (recipe.favorited) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                            contentDescription = if (recipe.favorited) "Unfavorite" else "Favorite",
                            tint = if (recipe.favorited) error else Color.White,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                }
            }
            // The selection mark sits top-left, opposite the heart, so both can show at once.
            if (isMultiSelectMode) {
                Icon(
                    imageVector = if (isSelected) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                    contentDescription = if (isSelected) "Selected" else "Not selected",
                    tint = if (isSelected) primary else Color.White,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .size(24.dp),
                )
            }
        }
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            // Titles wrap to two lines at most and end in an ellipsis beyond that.
            Text(
                text = recipe.title,
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Cook time and calories are passed as stored, and blank values are dropped inside the
            // row.
            RecipeMetaRow(cookTime = recipe.cookTime, calories = recipe.calories)
        }
    }
}

/** The cover to show for a recipe: its saved local image first, then its remote image. */
internal fun recipeCoverUrl(recipe: Recipe): String? =
    recipe.coverImagePath?.takeIf { it.isNotBlank() } ?: recipe.imageUrl?.takeIf { it.isNotBlank() }

/**
 * Draws nothing, not even the 4dp top padding, when both values are null or blank. When only one
 * is present, just that item appears.
 */
@Composable
private fun RecipeMetaRow(cookTime: String?, calories: String?) {
    val time = cookTime?.takeIf { it.isNotBlank() }
    val kcal = calories?.takeIf { it.isNotBlank() }
    if (time == null && kcal == null) return
    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (time != null) MetaItem(Icons.Outlined.Schedule, time)
        if (kcal != null) MetaItem(Icons.Outlined.LocalFireDepartment, kcal)
    }
}

/**
 * Icon and text share the secondary color, and long text is cut to one line with an ellipsis so
 * each item takes a single line.
 */
@Composable
private fun MetaItem(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = textSecondary, modifier = Modifier.size(13.dp))
        Text(
            text = text,
            color = textSecondary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp),
        )
    }
}
