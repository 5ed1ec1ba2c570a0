package com.example.pullit.ui.theme

import androidx.compose.foundation.Indication

/**
 * 兼容别名：以 [Indication] 类型暴露 [IOSPressIndication]。
 */
val IOSPressIndicationLegacy: Indication = IOSPressIndication
