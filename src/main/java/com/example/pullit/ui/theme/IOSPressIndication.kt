package com.example.pullit.ui.theme

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.node.DelegatableNode

/**
 * iOS-style press feedback, provided app-wide as LocalIndication by PullitTheme: each clickable
 * gets an [IOSPressIndicationNode] that dims it while pressed.
 */
object IOSPressIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        IOSPressIndicationNode(interactionSource)

    // A stateless singleton: every instance is the same indication.
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = -1
}

/**
 * 兼容别名：以 [Indication] 类型暴露 [IOSPressIndication]。
 */
val IOSPressIndicationLegacy: Indication = IOSPressIndication
