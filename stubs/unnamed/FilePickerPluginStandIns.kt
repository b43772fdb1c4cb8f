// Stand-ins for the file_picker Flutter plugin's Android classes (FilePickerDelegate, FileUtils,
// the selected-items reader and the SAF persistence options), which are served only on pub.dev.
// Called members only, under the names the picker body of FilePickerCoroutine (case 2) uses.
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import java.io.File

/** FilePickerDelegate: finishes the pending channel call once, with the picked files or an error. */
class FilePickerDelegate(private var pending: MethodResult?) {
    /** Finishes with an error. */
    fun finishWithError(code: String, message: String) {
        val result = pending ?: return
        pending = null
        result.error(code, message, null)
    }

    /** Finishes with a list of file maps, or a directory path. */
    fun finishWithSuccess(data: Any?) {
        // Unlike the plugin's delegate, neither finish sends a status event on the plugin's event
        // channel, and data is passed on as given rather than turned from file info objects into
        // maps.
        val result = pending ?: return
        pending = null
        result.success(data)
    }
}

/** The SAF options: options given, grant "lifetime", read-write, autoPersist, copyToCache. */
class SafOptions(
    @JvmField val hasOptions: Boolean,
    @JvmField val grantLifetime: Boolean,
    @JvmField val readWrite: Boolean,
    @JvmField val autoPersist: Boolean,
    @JvmField val copyToCache: Boolean,
)

/** Reads the picker's "selectedItems" extra on API 33 and later. */
object SelectedItemsReader {
    @JvmStatic
    fun read(extras: Bundle): ArrayList<*>? =
        if (Build.VERSION.SDK_INT >= 33) {
            extras.getParcelableArrayList("selectedItems", Parcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            extras.getParcelableArrayList<Parcelable>("selectedItems")
        }
}

/** FileUtils: turns picked URIs into the file maps the Dart side reads. */
object FileUtils {
    /** An image is re-encoded at [quality] (1-99) into the cache; anything else is kept. */
    @JvmStatic
    fun processUri(activity: Activity, uri: Uri, quality: Int): Uri {
        if (quality !in 1..99) return uri
        val type = activity.contentResolver.getType(uri) ?: return uri
        if (type != "image/jpeg" && type != "image/png" && type != "image/webp") return uri
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return uri
        val out = File.createTempFile("IMG_", ".jpg", activity.cacheDir)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return Uri.fromFile(out)
    }

    /**
     * Adds {name, path, size, identifier} for [uri] to [files]. The path is a copy in the
     * cache when [copyToCache] is set or no SAF options were given; otherwise the URI itself.
     */
    @JvmStatic
    fun addFile(activity: Activity, uri: Uri, files: ArrayList<Any?>, hasOptions: Boolean, readWrite: Boolean, copyToCache: Boolean) {
        var name: String? = null
        var size = 0L
        activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0) size = cursor.getLong(sizeIndex)
            }
        }
        val fileName = name ?: uri.lastPathSegment ?: return
        val path =
            if (copyToCache || !hasOptions) {
                val dir = File(activity.cacheDir, "file_picker").apply { mkdirs() }
                val copy = File(dir, File(fileName).name)
                val input = activity.contentResolver.openInputStream(uri) ?: return
                input.use { source -> copy.outputStream().use { source.copyTo(it) } }
                if (size == 0L) size = copy.length()
                copy.absolutePath
            } else {
                uri.toString()
            }
        files.add(mapOf("name" to fileName, "path" to path, "size" to size, "identifier" to uri.toString(), "readWrite" to readWrite))
    }

    /** The file system path of a document tree, or null when unknown. */
    @JvmStatic
    fun getFullPathFromTreeUri(uri: Uri, context: Context): String? {
        val documentId = DocumentsContract.getDocumentId(uri) ?: return null
        val parts = documentId.split(":", limit = 2)
        val volume = parts[0]
        val relative = if (parts.size > 1) parts[1] else ""
        // Any volume other than primary is taken to be mounted at /storage/ followed by its id;
        // the plugin instead finds the volume's path through StorageManager.
        val root =
            if (volume.equals("primary", ignoreCase = true)) {
                @Suppress("DEPRECATION")
                Environment.getExternalStorageDirectory().path
            } else {
                "/storage/$volume"
            }
        return if (relative.isEmpty()) root else "$root/$relative"
    }
}
