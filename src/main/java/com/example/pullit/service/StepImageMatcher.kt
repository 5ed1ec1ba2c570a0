package com.example.pullit.service

import com.example.pullit.data.model.Step

/**
 * Binds image URLs extracted by OCR to the [Step]s of a recipe by text similarity.
 *
 * Each [Step] is tokenized and compared by Jaccard against the tokens of every [OcrTextBlock];
 * if the best score reaches the threshold and the block carries an [OcrTextBlock.imageUrl], that
 * URL is appended to [Step.imageUrls]. The OCR text itself is never written to the model.
 */
object StepImageMatcher {

    /**
     * Lower bound for Jaccard similarity (token intersection over token union) for a binding to
     * count as valid.
     */
    const val DEFAULT_THRESHOLD: Double = 0.2

    /**
     * Returns a new list of [steps] with [Step.imageUrls] enriched per the binding algorithm.
     * Does not mutate the input or create Steps that weren't in [steps].
     *
     * @param threshold defaults to [DEFAULT_THRESHOLD].
     */
    fun match(
        steps: List<Step>,
        blocks: List<OcrTextBlock>,
        threshold: Double = DEFAULT_THRESHOLD,
    ): List<Step> {
        if (steps.isEmpty() || blocks.isEmpty()) {
            return steps
        }

        // Blocks are tokenized once and reused for every step.
        val blockTokens: List<Set<String>> = blocks.map { tokenize(it.text) }
        return steps.map { step ->
            val stepTokens = tokenize(step.instruction)
            if (stepTokens.isEmpty()) {
                return@map step
            }

            // Only a block with a strictly positive score can be chosen; the first best one wins.
            var bestIndex = -1
            var bestScore = 0.0
            blockTokens.forEachIndexed { index, tokens ->
                val score = jaccardOnSets(stepTokens, tokens)
                if (score > bestScore) {
                    bestIndex = index
                    bestScore = score
                }
            }

            // A negative index means no block shared any token. A threshold of zero or below still
            // needs a positive score.
            if (bestIndex < 0 || bestScore < threshold) {
                return@map step
            }
            // Only the single best block is considered; if it has no URL, the step stays unchanged
            // and lower-scoring blocks with URLs are not tried.
            val url = blocks[bestIndex].imageUrl ?: return@map step

            // Skipping an existing URL lets match run repeatedly without duplicating entries.
            if (url in step.imageUrls) {
                return@map step
            }
            step.copy(imageUrls = step.imageUrls + url)
        }
    }

    /**
     * Jaccard similarity over the token sets of the two texts. Returns a value in `[0.0, 1.0]`;
     * both being empty returns 0.0.
     */
    internal fun jaccard(a: String, b: String): Double = jaccardOnSets(tokenize(a), tokenize(b))

    private fun jaccardOnSets(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() && b.isEmpty()) return 0.0
        // Example: {"add","salt"} against {"salt","water","now"} gives intersection 1 and union
        // 2+3-1=4, so 0.25, which passes 0.2.
        val intersectionSize = a.count { it in b }
        val unionSize = a.size + b.size - intersectionSize
        if (unionSize == 0) return 0.0
        return intersectionSize.toDouble() / unionSize
    }

    /**
     * Token set: lowercase, split on whitespace and ASCII or Unicode punctuation (so "，" and "。"
     * split too), cut a token holding CJK characters, which has no spaces between words, into
     * overlapping 2-char pieces, and drop any token shorter than 2 chars.
     */
    internal fun tokenize(text: String): Set<String> {
        if (text.isBlank()) return emptySet()
        return text
            .lowercase()
            .split(Regex("[\\s\\p{Punct}\\p{P}]+"))
            .flatMap { token ->
                if (token.any { Character.UnicodeScript.of(it.code) in CJK_SCRIPTS }) token.windowed(2) else listOf(token)
            }
            .filter { it.length >= 2 }
            .toSet()
    }

    private val CJK_SCRIPTS = setOf(
        Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA,
        Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HANGUL,
    )
}
