package com.example.pullit.ui.ai

/** Maps a list index to the key produced from the index and its item. */
class AiRecommendIndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * The key may depend on both the position and the item; index must lie within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
