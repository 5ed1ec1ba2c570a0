package com.example.pullit.ui.recipes

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.pullit.data.model.Cookbook
import com.example.pullit.viewmodel.RecipeListViewModel

/**
 * Reorders orderedCookbooks live while dragging; the view model gets the new ID order only on drag
 * end, never on cancel.
 */
internal suspend fun PointerInputScope.cookbookDragGesture(
    cookbook: Cookbook,
    draggingKey: MutableState<String?>,
    draggingOffset: MutableFloatState,
    viewModel: RecipeListViewModel,
    orderedCookbooks: SnapshotStateList<Cookbook>,
    listState: LazyListState
) {
    detectDragGesturesAfterLongPress(
        onDragStart = {
            draggingKey.value = cookbook.id
            draggingOffset.floatValue = 0f
        },
        onDragEnd = {
            draggingKey.value = null
            draggingOffset.floatValue = 0f
            viewModel.reorderCookbooks(orderedCookbooks.map { it.id })
        },
        onDragCancel = {
            draggingKey.value = null
            draggingOffset.floatValue = 0f
        },
        onDrag = { change, dragAmount ->
            change.consume()
            draggingOffset.floatValue = draggingOffset.floatValue + dragAmount.y

            val fromIndex = orderedCookbooks.indexOfFirst { it.id == draggingKey.value }
            if (fromIndex >= 0) {
                // If the dragged row is scrolled out of view, this drag event moves nothing.
                val currentItem = listState.layoutInfo.visibleItemsInfo.find { it.key == draggingKey.value }
                    ?: return@detectDragGesturesAfterLongPress
                // Move the dragged cookbook into the visible row its centre currently lies over.
                val center = currentItem.offset + draggingOffset.floatValue + currentItem.size / 2f
                val target = listState.layoutInfo.visibleItemsInfo.find {
                    // Skips the dragged row itself and any row past the list, so toIndex is a
                    // valid insertion index.
                    it.key != draggingKey.value &&
                        it.index < orderedCookbooks.size &&
                        center in it.offset.toFloat()..(it.offset + it.size).toFloat()
                } ?: return@detectDragGesturesAfterLongPress
                val toIndex = target.index
                if (toIndex != fromIndex) {
                    // Keeps the scroll position by index: a lazy list otherwise follows its first
                    // visible row's key, and moving that row would scroll the list under the finger.
                    listState.requestScrollToItem(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
                    val item = orderedCookbooks.removeAt(fromIndex)
                    orderedCookbooks.add(toIndex, item)
                    // The row's slot moved to the target's place, so the offset is rebased by the
                    // distance the slot moved, however many rows it passed: moving down past one
                    // 60px row turns 70 into 10, past two turns 130 into 10.
                    val newSlotOffset = if (toIndex > fromIndex) target.offset + target.size - currentItem.size else target.offset
                    draggingOffset.floatValue = draggingOffset.floatValue - (newSlotOffset - currentItem.offset)
                }
            }
        }
    )
}
