package com.example.pullit.ui.ai

/** Default content type for list items: every item shares the `null` type. */
object AiRecommendDefaultContentType : Function1<Any, Any?> {
    /**
     * Ignores its argument, so every row shares one content type.
     */
    override fun invoke(item: Any): Any? = null
}
