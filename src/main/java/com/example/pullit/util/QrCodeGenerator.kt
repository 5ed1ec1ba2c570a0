/*
 * Encodes a string with ZXing's QRCodeWriter and copies the resulting bit matrix, pixel by pixel,
 * into an ARGB bitmap.
 */
package com.example.pullit.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws QR codes with ZXing: black modules on white, a one-module quiet zone.
 */
object QrCodeGenerator {

    /** A [size] x [size] bitmap (larger only if the code can't fit) encoding [content] as UTF-8. */
    fun generate(content: String, size: Int): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1,
        )
        // Exceptions from encode, for example when the content is too long to fit in a QR code,
        // propagate to the caller.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        // The array is row-major: in a 200-pixel-wide matrix, (x 3, y 2) goes to index 403.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        // A bitmap created from a colour array is immutable.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
