/*
 * Wraps Material3's ModalBottomSheet with 14dp rounded top corners, a 35% black scrim and
 * IOSGrabber as the drag handle. It then either passes the caller's content straight through or
 * places it in a column of fixed height. The caller supplies the SheetState and the dismiss
 * callback, and both are forwarded unchanged.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Wrapper que aproxima los bottom sheets de iOS:
 *  - Esquinas superiores de 14dp.
 *  - Aprovecha `heightFraction` (limitado a 0.1f..1f) para fijar la altura del
 *    contenido como fracción de la altura disponible.
 *  - Drag handle gris (ver [IOSGrabber]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IOSModalBottomSheet(
    onDismissRequest: () -> Unit,
    state: SheetState = rememberModalBottomSheetState(),
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    heightFraction: Float? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Showing, hiding and dragging are all driven by the caller's state, so the same SheetState
    // must be kept across recompositions.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp),
        containerColor = containerColor,
        scrimColor = Color.Black.copy(alpha = 0.35f),
        dragHandle = { IOSGrabber() },
    ) {
        // With no fraction, Material's default sizing applies and the sheet grows with its
        // content.
        if (heightFraction != null) {
            // Out-of-range values are clamped: 1.5f becomes 1f and 0f becomes 0.1f, so the column
            // never collapses to nothing or outgrows the available height.
            val coerced = heightFraction.coerceIn(0.1f, 1f)
            // BoxWithConstraints exposes the largest height the sheet allows its content. With
            // 800dp available and a fraction of 0.5f, the column is 400dp tall.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.height(maxHeight * coerced),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) { content() }
            }
        } else {
            content()
        }
    }
}

/** Grabber iOS: barra gris de 36x5 dp con padding vertical. Se usa como drag
 *  handle del Modal. */
@Composable
internal fun IOSGrabber() {
    // Padding comes before size, so the 8dp above and below adds to the 5dp bar for a 21dp-tall
    // slot. The 2.5dp clip radius is half the bar's height, which fully rounds its ends.
    Box(
        Modifier
            .padding(vertical = 8.dp)
            .size(width = 36.dp, height = 5.dp)
            .clip(RoundedCornerShape(2.5.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f))
    )
}
