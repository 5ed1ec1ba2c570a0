package com.example.pullit.ui.components

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 与 iOS .regularMaterial 近似的毛玻璃表面：系统着色 + 图层模糊 + 发丝边。
 * 仅 Android 12+ 应用 RenderEffect 模糊，低版本退化为半透明填充（不破坏布局）。
 */
@Composable
fun IOSGlassSurface(
    modifier: Modifier = Modifier,
    radius: Dp = 14.dp,
    blur: Float = 24f,
    alpha: Float = 0.72f,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(radius)
    val tint = MaterialTheme.colorScheme.surface.copy(alpha = alpha)
    val hairline = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)

    // RenderEffect exists only from API 31 (S). Below that the backing layer has no effect, so the
    // surface shows only the translucent tint.
    val blurred = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // The blur radius in pixels is applied equally on both axes. CLAMP repeats the edge pixels
        // instead of fading them to transparent.
        Modifier.graphicsLayer {
            renderEffect = RenderEffect
                .createBlurEffect(blur, blur, Shader.TileMode.CLAMP)
                .asComposeRenderEffect()
            // 图层 alpha 略低于 1
            this.alpha = 0.999f
        }
    } else {
        Modifier
    }

    // Clipping before background keeps the tint inside the rounded corners. The hairline border
    // reuses the same shape so the outlines match. Only the tinted backing layer is blurred; the
    // content is drawn above it, sharp.
    Box(
        modifier = modifier
            .clip(shape)
            .border(BorderStroke(0.5.dp, hairline), shape),
    ) {
        Box(Modifier.matchParentSize().then(blurred).background(tint))
        content()
    }
}

/** 非模糊的分组卡片，iOS insetGrouped 风。 */
@Composable
fun IOSTintedCard(
    modifier: Modifier = Modifier,
    radius: Dp = 14.dp,
    content: @Composable () -> Unit,
) {
    // Same shape and hairline as the glass surface, but with an opaque fill and no blur.
    val shape = RoundedCornerShape(radius)
    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(BorderStroke(0.5.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)), shape),
    ) { content() }
}
