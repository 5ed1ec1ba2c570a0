package com.example.pullit.ui.theme

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * iOS 风格触觉反馈的最小门面。
 *
 * 用法：
 * ```
 * val haptic = rememberIOSHaptic()
 * Button(onClick = { haptic.tap(); navigate() })
 * Switch(checked = …, onCheckedChange = { on ->
 *     haptic.selection(); viewModel.toggle(on)
 * })
 * ```
 *
 * iOS 语义对照：
 *   - UIImpactFeedbackGenerator(style:.light)   → tap()
 *   - UISelectionFeedbackGenerator             → selection()
 *   - UIImpactFeedbackGenerator(style:.heavy)  → impact()
 *
 * 这里只用到 [HapticFeedbackType] 的两档（TextHandleMove ≈ 轻触、LongPress ≈ 长按/重击）。
 */
class IOSHaptic(private val fb: HapticFeedback) {

    /** 单次点击反馈 — 对应 iOS `.impact(.light)`。涉及 Button / 系统行 / sheet 操作时使用。 */
    fun tap() {
        fb.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    /** Picker / Menu selection 变更反馈 — 对应 iOS `.selection`（多用于 Picker、Segmented Control）。 */
    fun selection() {
        // Same type as tap(), so the two feel identical; they stay separate so either can be
        // retuned alone.
        fb.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    /**
     * 强反馈 — 对应 iOS `.impact(.heavy)` / `.notification(.warning)`（删除确认、长按选项等关键决策点）。
     */
    fun impact() {
        // The only method using LongPress, the stronger of the two types used here.
        fb.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
