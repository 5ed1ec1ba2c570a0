package com.example.pullit.ui.mealplan

// Default content type for the weekly plan list: no type for any item.
internal object WeeklyPlanDefaultContentType : (Any?) -> Any? {
  /**
   * Every item gets the same null type, whatever the item is.
   */
  override fun invoke(item: Any?): Any? = null
}
