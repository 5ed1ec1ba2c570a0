/*
 * Keeps fixed composable lambdas as stored values, so each one is created once and the same
 * instance is reused wherever a screen asks for a slot. The slots are blank titles, icon buttons'
 * icons, a centered loading spinner and vertical gaps for lazy list items. No lambda captures
 * outside state. Only the loading content takes an argument: the padding its caller passes in.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.theme.primary

object ComposableSingletonsRecipeDetailScreen {
    /**
     * Emits no UI, so a title slot that must be filled stays blank.
     */
    internal val loadingTitle: @Composable () -> Unit = @Composable { }

    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * The padding is applied after fillMaxSize, so the indicator is centered in the space left
     * inside that padding rather than in the whole screen.
     */
    internal val loadingContent: @Composable (PaddingValues) -> Unit = @Composable { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            IOSActivityIndicator(color = primary)
        }
    }

    /**
     * Same blank content as loadingTitle, but a separate value, so either can change without
     * touching the other.
     */
    internal val emptyTitle: @Composable () -> Unit = @Composable { }

    internal val shareIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = IOSIcons.Share, contentDescription = "Share")
    }

    internal val linkIcon: @Composable () -> Unit = @Composable {
        // A null contentDescription marks the icon as decorative for accessibility services, so
        // nearby text has to describe the action.
        Icon(imageVector = Icons.Outlined.Link, contentDescription = null)
    }

    internal val imageIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.Image, contentDescription = null)
    }

    internal val editIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = "Edit")
    }

    internal val moreIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.MoreVert, contentDescription = "More")
    }

    internal val openInNewIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.OpenInNew, contentDescription = null)
    }

    internal val refreshIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
    }

    internal val deleteIcon: @Composable () -> Unit = @Composable {
        // Uses the theme's error color instead of the default content color, marking the action as
        // destructive.
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content,
     * giving a 20 dp vertical gap.
     */
    internal val spacerBeforeIngredients: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(20.dp)) }

    /**
     * Gives a 16 dp gap, 4 dp less than the gap before the ingredients.
     */
    internal val spacerBeforeSteps: @Composable LazyItemScope.() -> Unit = @Composable { Spacer(Modifier.height(16.dp)) }
}
