package com.example.pullit.ui.ai

/** Maps a list index to the key produced for the item at that index. */
class AiRecommendItemKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
