package unnamed

import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import java.nio.ByteBuffer

// Stand-ins for Flutter engine pieces (the engine is not served) that PluginHost's engine roles
// name: the system channels' handlers and the image decoder. Called members only.

/** Stands in for an engine system channel (localization, sensitive content): its method channel and the platform handler its calls go to. */
class ChannelDelegate(val channel: PluginChannel) {
    @Volatile
    var handler: Any? = null
}

/** Stands in for LocalizationChannel.LocalizationMessageHandler. */
interface LocalizationHandler {
    fun getStringResource(key: String, localeString: String?): String?
}

/** Stands in for SensitiveContentChannel.SensitiveContentMethodHandler. */
interface SensitiveContentHandler {
    fun getContentSensitivity(): Int

    fun setContentSensitivity(sensitivity: Int)
}

/** Stands in for MouseCursorChannel.MouseCursorMethodHandler. */
interface MouseCursorHandler {
    fun activateSystemCursor(kind: String)
}

/** Stands in for the engine's image decoder. */
interface ImageDecoderHook {
    fun decodeBitmap(buffer: ByteBuffer, g: DecodeRequest): android.graphics.Bitmap?
}

/** Stands in for what the engine asks of one decode: the size it wants. */
class DecodeRequest(val targetWidth: Int, val targetHeight: Int)

/** Stands in for the engine's header callback: decodes in software into sRGB for the decoder [owner]. */
class HeaderDecodedListener(val owner: Any?) : ImageDecoder.OnHeaderDecodedListener {
    /**
     * Only the color space and allocator are set; the engine's own callback also reports the
     * decoded image size back to native code, which this stub does not.
     */
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
