package com.example.pullit.ui.recipes

internal class CookbookDetailSpanAt(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<Any?>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ): androidx.compose.foundation.lazy.grid.GridItemSpan {
        // Adapts a per-item span function to the grid's index-based span callback; an index
        // outside items throws.
        return span(scope, items[index])
    }
}
