package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Cookbook

// Fires onCookbookTap with this cookbook's ID.
internal class CookbookTapAction(
    private val onCookbookTap: (String) -> Unit,
    private val cookbook: Cookbook
) : () -> Unit {
    /**
     * Passes only the ID; the callback never receives the Cookbook itself.
     */
    override fun invoke() = onCookbookTap(cookbook.id)
}
