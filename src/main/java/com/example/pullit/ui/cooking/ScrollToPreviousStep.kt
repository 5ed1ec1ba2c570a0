package com.example.pullit.ui.cooking

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

/**
 * Suspends while animating the pager one page before the index read from currentStepIndex.
 */
internal suspend fun scrollToPreviousStep(
    pagerState: PagerState,
    currentStepIndex: State<Int>
) {
    pagerState.animateScrollToPage(currentStepIndex.value - 1)
}
