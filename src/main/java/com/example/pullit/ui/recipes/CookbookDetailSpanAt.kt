/*
 * Turns a per-item span function into one that takes an index, as a lazy grid asks for spans by
 * position.
 */
package com.example.pullit.ui.recipes

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class CookbookDetailSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The span scope is passed on unchanged.
        return span(scope, items[index])
    }
}
