/*
 * Renders one grid cell for a recipe being generated in the background, with the rounded card and
 * square cover of the regular recipe card. Three states come from two inputs. It is generating
 * while isGenerating is true, failed when isGenerating is false and no recipe exists, and done
 * otherwise. Title, cover and status line are derived up front, and the cover box and text column
 * then pick their decorations from the same flags.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.RemoteImage
import com.example.pullit.ui.theme.cardBackground
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textPrimary
import com.example.pullit.ui.theme.textSecondary

/**
 * A background generation task in the recipe grid. While generating it shows the pending title
 * and cover with the progress; once done it shows the recipe with "tap to view"; a task that
 * ended without a recipe shows the import error. Every tap goes to [onGeneratedRecipeClick].
 */
@Composable
fun GeneratingRecipeCard(
    isGenerating: Boolean,
    generatedRecipe: Recipe?,
    progress: Float,
    pendingTitle: String?,
    pendingCoverUrl: String?,
    onGeneratedRecipeClick: () -> Unit,
) {
    val strings = LocalStrings.current
    // A recipe that arrives while isGenerating is still true does not end the generating state;
    // only the flag does.
    val failed = !isGenerating && generatedRecipe == null
    // The finished recipe's title wins. A blank pending title counts as none, so with no recipe
    // and a pendingTitle of " " the title is null.
    val title = generatedRecipe?.title ?: pendingTitle?.takeIf { it.isNotBlank() }
    // Uses the regular card's cover rule, and falls back to the pending cover when the recipe has
    // no usable image.
    val cover = generatedRecipe?.let { recipeCoverUrl(it) } ?: pendingCoverUrl
    val status = when {
        isGenerating -> strings.generatingRecipe
        failed -> strings.importError.title
        else -> strings.tapToViewRecipe
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardBackground)
            .clickable(onClick = onGeneratedRecipeClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.Center,
        ) {
            RemoteImage(url = cover, contentDescription = title, modifier = Modifier.fillMaxSize())
            if (isGenerating) {
                // A 30% black layer dims the cover so the white spinner stays visible on light
                // images.
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)))
                CircularProgressIndicator(color = Color.White, modifier = Modifier.size(32.dp))
            } else if (failed) {
                Icon(Icons.Outlined.ErrorOutline, contentDescription = null, tint = error, modifier = Modifier.size(32.dp))
            }
        }
        if (isGenerating) {
            // Progress outside 0 to 1 is clamped, so 1.4 draws a full bar and -0.2 an empty one.
            LinearProgressIndicator(
                progress = { progress.coerceIn(0f, 1f) },
                color = primary,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            // With no title, the status becomes the headline and the second line below is skipped,
            // so the status never appears twice.
            Text(
                text = title ?: status,
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (title != null) {
                Text(
                    text = status,
                    color = if (failed) error else textSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
