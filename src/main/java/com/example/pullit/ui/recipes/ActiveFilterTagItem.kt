package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Label
import androidx.compose.runtime.Composable

// Passed to LazyScope.items to render each selected filter tag with a label-type icon.
internal fun activeFilterTagItem(
    items: List<String>,
    onClearTag: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val tag = items[index]
    ActiveFilterTag(
        icon = Icons.Outlined.Label,
        label = tag,
        onClear = { onClearTag(tag) }
    )
}
