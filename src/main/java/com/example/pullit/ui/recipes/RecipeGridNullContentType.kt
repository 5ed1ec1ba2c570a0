package com.example.pullit.ui.recipes

/** Default content type: every item gets `null`. */
internal object RecipeGridNullContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item reports the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
