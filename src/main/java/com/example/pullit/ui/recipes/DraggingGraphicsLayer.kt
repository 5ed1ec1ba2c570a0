package com.example.pullit.ui.recipes

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

// Applies an elevation lift and vertical offset to the dragging cookbook row via GraphicsLayerScope.
internal class DraggingGraphicsLayer(
    private val isDragging: Boolean,
    private val draggingOffset: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Only the dragged row follows the finger and casts a shadow; every other row gets zero
        // offset and elevation.
        graphicsLayer.translationY = if (isDragging) draggingOffset.floatValue else 0f
        graphicsLayer.shadowElevation = if (isDragging) 20f else 0f
    }
}
