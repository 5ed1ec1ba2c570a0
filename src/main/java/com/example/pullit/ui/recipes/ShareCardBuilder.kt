/*
 * Draws a recipe as one tall share-card bitmap with a cover, title, optional description, meta
 * line, up to five ingredients and a footer holding a logo, brand text and a QR code.
 * buildShareCardBitmap decodes the ingredients and loads the cover on IO, then draws on Default.
 * drawShareCard first measures every layout into y to size the bitmap, then draws them while
 * advancing cursor, so both passes must add identical spacing.
 */
package com.example.pullit.ui.recipes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import com.example.pullit.R
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.util.QrCodeGenerator
import com.example.pullit.util.RecipeLinkBuilder
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

object ShareCardBuilder {

    /** Play Store listing of the app. */
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.pullit"
}

/**
 * Ignores unknown keys so ingredient JSON carrying extra fields still decodes.
 */
private val json = Json { ignoreUnknownKeys = true }

suspend fun buildShareCardBitmap(context: Context, recipe: Recipe): Bitmap {
    // Null or malformed JSON yields an empty list, so the card simply shows no ingredient rows.
    val ingredients = recipe.ingredientsJson
        ?.let { runCatching { json.decodeFromString<List<Ingredient>>(it) }.getOrNull() }
        .orEmpty()

    // Tries the local cover path first and downloads imageUrl if that path is null or decodes to
    // null. Any failure leaves coverBitmap null, which later makes coverHeight zero.
    val coverBitmap = withContext(Dispatchers.IO) {
        recipe.coverImagePath?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
            ?: recipe.imageUrl?.let { url ->
                runCatching {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
            }
    }

    // Layout and drawing are CPU work, so they run on the Default dispatcher.
    return withContext(Dispatchers.Default) {
        drawShareCard(context, recipe, ingredients, coverBitmap)
    }
}

private fun textPaint(color: Int, size: Float, bold: Boolean = false) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = color
    textSize = size
    if (bold) typeface = Typeface.DEFAULT_BOLD
}

private fun drawShareCard(
    context: Context,
    recipe: Recipe,
    ingredients: List<Ingredient>,
    coverBitmap: Bitmap?,
): Bitmap {
    val width = 1080
    val margin = 64
    val contentWidth = width - margin * 2
    // Content width is 1080 - 2 * 64 = 952 px, and the cover band is 810 px tall or absent.
    val coverHeight = if (coverBitmap != null) 810 else 0

    val titlePaint = textPaint(0xFF1A1A1A.toInt(), 66f, bold = true)
    val descPaint = textPaint(0xFF888888.toInt(), 38f)
    val metaPaint = textPaint(0xFF888888.toInt(), 33f)
    val sectionPaint = textPaint(0xFF1A1A1A.toInt(), 44f, bold = true)
    val ingredientPaint = textPaint(0xFF1A1A1A.toInt(), 36f)
    val amountPaint = textPaint(0xFF888888.toInt(), 36f)
    val brandPaint = textPaint(0xFF1A1A1A.toInt(), 48f, bold = true)
    val dividerPaint = Paint().apply { color = 0xFFE8E8E8.toInt(); strokeWidth = 2f }
    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }

    // Lays out text wrapped to the given width, which is 952 px unless a narrower column is
    // passed.
    fun build(text: String, paint: TextPaint, ellipsizeWidth: Int = contentWidth) =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, ellipsizeWidth).build()

    // Measure the full card height before drawing anything.
    var y = coverHeight + 64f
    val titleLayout = build(recipe.title, titlePaint); y += titleLayout.height + 28
    val descLayout = recipe.desc?.takeIf { it.isNotBlank() }?.let { build(it, descPaint) }
        ?.also { y += it.height + 28 }
    val metaText = buildList {
        recipe.cookTime?.takeIf { it.isNotBlank() }?.let { add("⏱ $it") }
        recipe.calories?.takeIf { it.isNotBlank() }?.let { add("🔥 $it") }
        add("👤 ${recipe.servings}份")
    }.joinToString("   ")
    // The extra 33.6 + stroke + 28 mirrors the draw pass: the gap after the meta line plus what
    // drawDivider adds.
    val metaLayout = build(metaText, metaPaint); y += metaLayout.height + 33.6f + dividerPaint.strokeWidth + 28

    val ingredientsLayout = build("食材", sectionPaint); y += ingredientsLayout.height + 28
    data class IngRow(val layout: StaticLayout, val amount: String)
    val shown = ingredients.take(5)
    // Names wrap within 952 - 334 = 618 px, leaving the right-hand column free for the amount
    // text.
    val rows = shown.map { ing -> IngRow(build("• ${ing.name}", ingredientPaint, contentWidth - 334), ing.amount) }
    for (row in rows) y += row.layout.height + 12
    val remaining = ingredients.size - shown.size
    // With eight ingredients, five rows are shown and one extra line reads "… +3".
    if (remaining > 0) y += build("… +$remaining", metaPaint).height + 12

    // Matches the 28 px gap and the divider that the draw pass adds before the footer.
    y += 28 + dividerPaint.strokeWidth + 28

    val footerHeight = 304
    // The footer reserves 304 px, which fits the logo at +60..+180 and the 200 px QR code at
    // +20..+220. coerceAtLeast keeps the height positive for createBitmap.
    val totalHeight = (y + footerHeight).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)

    var cursor = 0f
    if (coverBitmap != null) {
        // Center-crops the cover to fill 1080 x 810. For a 1600 x 900 image, scale = max(0.675,
        // 0.9) = 0.9, crop = (1440 - 1080) / 2 / 0.9 = 200 and vCrop = 0, so source columns
        // 200..1400 are drawn.
        val scale = maxOf(width.toFloat() / coverBitmap.width, coverHeight.toFloat() / coverBitmap.height)
        val crop = (coverBitmap.width * scale - width) / 2 / scale
        val vCrop = (coverBitmap.height * scale - coverHeight) / 2 / scale
        canvas.drawBitmap(
            coverBitmap,
            Rect(crop.toInt().coerceAtLeast(0), vCrop.toInt().coerceAtLeast(0),
                (coverBitmap.width - crop).toInt().coerceAtMost(coverBitmap.width),
                (coverBitmap.height - vCrop).toInt().coerceAtMost(coverBitmap.height)),
            Rect(0, 0, width, coverHeight),
            bitmapPaint,
        )
        cursor = coverHeight.toFloat()
    }
    // Starts the content 64 px below the cover, matching the initial y of the measure pass.
    cursor += 64

    fun drawLayout(layout: StaticLayout, x: Float = margin.toFloat()) {
        canvas.save(); canvas.translate(x, cursor); layout.draw(canvas); canvas.restore()
    }
    fun drawDivider() {
        canvas.drawLine(margin.toFloat(), cursor, (width - margin).toFloat(), cursor, dividerPaint)
        cursor += dividerPaint.strokeWidth + 28
    }
    drawLayout(titleLayout); cursor += titleLayout.height + 28
    descLayout?.let { drawLayout(it); cursor += it.height + 28 }
    drawLayout(metaLayout); cursor += metaLayout.height + 33.6f
    drawDivider()
    drawLayout(ingredientsLayout); cursor += ingredientsLayout.height + 28
    for (row in rows) {
        drawLayout(row.layout)
        if (row.amount.isNotBlank()) {
            val w = amountPaint.measureText(row.amount)
            // Right-aligns the amount against the margin, with its baseline three quarters of the
            // way down the row's height.
            canvas.drawText(row.amount, (width - margin - w), cursor + row.layout.height * 0.75f, amountPaint)
        }
        cursor += row.layout.height + 12
    }
    if (remaining > 0) { drawLayout(build("… +$remaining", metaPaint)); cursor += build("… +$remaining", metaPaint).height + 12
    }

    cursor += 28; drawDivider()

    val footerTop = cursor
    // If the logo fails to decode, its slot stays empty but the brand text is still drawn.
    val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo) }.getOrNull()
    val qrSize = 200
    if (logo != null) {
        canvas.drawBitmap(logo, Rect(0, 0, logo.width, logo.height),
            RectF(margin.toFloat(), footerTop + 60, margin + 120f, footerTop + 180), bitmapPaint)
    }
    canvas.drawText("谱提", margin + 144f, footerTop + 120 + brandPaint.textSize / 3, brandPaint)

    // Falls back to the store listing when no detail link is built for this recipe id.
    val shareUrl = RecipeLinkBuilder.detailUrl(recipe.id) ?: ShareCardBuilder.PLAY_STORE_URL
    val qrBitmap = runCatching { QrCodeGenerator.generate(shareUrl, qrSize) }.getOrNull()
    if (qrBitmap != null) {
        // Generated at qrSize, so drawn 1:1: its modules are not resampled.
        canvas.drawBitmap(qrBitmap, width - margin - qrSize.toFloat(), footerTop + 20, bitmapPaint)
    }

    return bitmap
}
