package com.example.pullit.ui.mealplan

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap toggles the checked state; when moving is allowed, a long-press arms
 * the move menu.
 */
internal suspend fun PointerInputScope.detectGroceryRowTaps(
    canMove: Boolean,
    menuExpanded: MutableState<Boolean>,
    onToggleCheck: () -> Unit,
) {
    if (canMove) {
        // This only ever sets the flag to true, so closing the menu must reset it outside this
        // function.
        detectTapGestures(
            onLongPress = { menuExpanded.value = true },
            onTap = { onToggleCheck() },
        )
    } else {
        detectTapGestures(onTap = { onToggleCheck() })
    }
}
