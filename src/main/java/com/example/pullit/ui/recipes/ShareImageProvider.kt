/*
 * Read-only ContentProvider for the share-card PNGs. Both openFile and query resolve a URI through
 * fileFor, which accepts only a bare name of an existing file in shareDir. uriFor builds the
 * matching URI from a file's name, so a file has to be written into shareDir before its URI is
 * handed out. Insert, update and delete change nothing.
 */
package com.example.pullit.ui.recipes

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the share-card PNGs in cacheDir/share read-only to the app that receives a share, as
 * content://com.example.pullit.shareimages/<file name>. Only plain file names in that folder are
 * served; the receiver reads through the permission the share intent grants.
 */
class ShareImageProvider : ContentProvider() {

    /**
     * Nothing needs setting up here, because the context is read lazily in fileFor.
     */
    override fun onCreate(): Boolean = true

    /**
     * Reports PNG for every URI, including ones that openFile would refuse.
     */
    override fun getType(uri: Uri): String = "image/png"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileFor(uri) ?: throw FileNotFoundException(uri.toString())
        // Always opens the file read-only, whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** Name and size, which receivers ask for before reading the stream. */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        // Returns null, not an empty cursor, for any URI that does not name a served file.
        val file = fileFor(uri) ?: return null
        // A null projection gets the two default columns. Any column this provider does not know
        // is answered with null.
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val row = columns.map { column ->
            when (column) {
                OpenableColumns.DISPLAY_NAME -> file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        }
        return MatrixCursor(columns, 1).apply { addRow(row.toTypedArray()) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /** The file a URI names, or null when it names anything but an existing file in the folder. */
    private fun fileFor(uri: Uri): File? {
        val context = context ?: return null
        val name = uri.lastPathSegment ?: return null
        // lastPathSegment is decoded, so an encoded slash arrives here as '/' and is refused, just
        // like "." and "..".
        if (name.contains('/') || name == "." || name == "..") return null
        // isFile also rejects directories and names that do not exist.
        return File(shareDir(context), name).takeIf { it.isFile }
    }

    /**
     * uriFor keeps only the file's name, so openFile finds the file only if it lives in shareDir.
     */
    companion object {
        const val AUTHORITY = "com.example.pullit.shareimages"

        /** The folder the served files live in. */
        fun shareDir(context: Context): File = File(context.cacheDir, "share")

        /** The content URI of [file], a file in [shareDir]. */
        fun uriFor(file: File): Uri = Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY)
            .appendPath(file.name)
            .build()
    }
}
