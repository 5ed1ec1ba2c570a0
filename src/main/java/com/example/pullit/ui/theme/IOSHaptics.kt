package com.example.pullit.ui.theme

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role

/**
 * 记忆化的 [IOSHaptic]，适合挂在屏幕 / 组件级别。
 */
@Composable
fun rememberIOSHaptic(): IOSHaptic {
    val fb = LocalHapticFeedback.current
    // Keyed on fb so a new HapticFeedback from the composition local replaces the cached wrapper.
    return remember(fb) { IOSHaptic(fb) }
}

/**
 * PullIt 风格的 `Modifier.clickable`：在原点击事件前会触发 1 档 [IOSHaptic.tap]。
 *
 * 等价于 iOS SwiftUI 的 `.onTapGesture { UIImpactFeedbackGenerator(.light).impactOccurred(); action }`
 * 但不需要每个 Button 手动注入触觉，统一改用本 Modifier 即可。
 *
 * 触觉仅在实际触发 onClick 时鸣动 —— enabled=false 时不提示。
 */
fun Modifier.iosClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = this.composed {
    // composed lets each use site call remember, giving every modified element its own wrapper.
    val haptic = rememberIOSHaptic()
    clickable(
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            haptic.tap()
            onClick()
        },
    )
}
