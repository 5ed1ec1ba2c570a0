package com.example.pullit.ui.ai

/** Default content type for indexed items: reads the item, then returns `null`. */
class AiRecommendIndexedContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The value is discarded; the lookup still throws for an out-of-range index before null is
        // returned.
        items[index]
        return null
    }
}
