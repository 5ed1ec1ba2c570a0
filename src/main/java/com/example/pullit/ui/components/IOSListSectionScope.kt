package com.example.pullit.ui.components

/**
 * Receiver of an [IOSListSection]'s content. [rowCounter] holds the number of rows composed so far
 * in the section; IOSListSection sets it back to 0 before each composition of its rows.
 */
class IOSListSectionScope {
    val rowCounter: IntArray = IntArray(1)
}
