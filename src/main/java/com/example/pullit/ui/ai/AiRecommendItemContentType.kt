package com.example.pullit.ui.ai

/** Maps a list index to the content type produced for the item at that index. */
class AiRecommendItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
