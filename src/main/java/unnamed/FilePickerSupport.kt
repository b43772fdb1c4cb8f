package unnamed

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.WriterScope
import io.ktor.utils.io.core.BytePacketBuilder
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.readBytes
import java.util.WeakHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer

// The library and project names the bodies of FilePickerCoroutine call under other names.

/**
 * Runs [block] as a call of a compiled state machine: its value, or COROUTINE_SUSPENDED when it
 * suspended, in which case [continuation] is resumed with the value later.
 */
@Suppress("UNCHECKED_CAST")
internal fun suspendCall(continuation: Continuation<*>, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

// ---- Bodies 6 and 7: the wallet API calls, with the state machine's continuation last ----

internal fun WalletApiClient.getWallet(walletId: String, bearerToken: String, continuation: Continuation<*>): Any? =
    suspendCall(continuation) { getWallet(walletId, bearerToken) }

internal fun WalletApiClient.updateWallet(walletId: String, body: UpdateRequest?, bearerToken: String, continuation: Continuation<*>): Any? =
    suspendCall(continuation) { updateWallet(walletId, body, bearerToken) }

// ---- Body 1: an indexed value of the walked list ----

typealias ResultEntry = IndexedValue<Any?>

// ---- Body 0: ktor's body replay (ByteChannelReplay), on ktor 2's channel and packet types ----

/** The bytes read so far, and the chunks read from the origin. */
typealias le = BytePacketBuilder
typealias a52 = ByteReadPacket

/** The writer coroutine's scope and its channel. */
typealias gp2 = WriterScope
typealias kf = ByteWriteChannel

val WriterScope.j: ByteWriteChannel get() = channel

/** isClosedForRead, closedCause. */
fun ByteReadChannel.d(): Boolean = isClosedForRead

fun ByteReadChannel.a(): Throwable? = closedCause

/** The origin's read buffer (b), its bytes (q) and their count (l): what can be read without waiting. */
fun ByteReadChannel.b(): ByteReadChannel = this

fun ByteReadChannel.q(): ByteReadChannel = this

val ByteReadChannel.l: Long get() = availableForRead.toLong()

/** awaitContent: waits until at least one byte can be read (ktor 2 takes no minimum; the body asks for 1). */
fun ByteReadChannel.e(min: Int, continuation: Continuation<*>): Any? = suspendCall(continuation) { awaitContent() }

/** Appends [packet] to the bytes gathered. */
fun BytePacketBuilder.d(packet: ByteReadPacket) = writePacket(packet)

/** A copy to hand on, leaving the packet itself unread. */
fun ByteReadPacket.peek(): ByteReadPacket = copy()

/** isClosedForWrite. */
fun ByteWriteChannel.j(): Boolean = isClosedForWrite

private val pendingWrites = WeakHashMap<ByteWriteChannel, BytePacketBuilder>()

/** The channel's write buffer: bytes put here go out at the next [be.q]. */
fun ByteWriteChannel.i(): BytePacketBuilder = synchronized(pendingWrites) { pendingWrites.getOrPut(this) { BytePacketBuilder() } }

/** flush. */
fun ByteWriteChannel.g(continuation: Continuation<*>): Any? {
    flush()
    return Unit
}

/** flushIfNeeded: writes the channel's buffered bytes and flushes them. */
object be {
    @JvmStatic
    fun q(channel: ByteWriteChannel, continuation: Continuation<*>): Any? =
        suspendCall(continuation) {
            val pending = synchronized(pendingWrites) { pendingWrites.remove(channel) }
            if (pending != null) channel.writePacket(pending.build())
            channel.flush()
        }
}

/** readByteArray (L) of all the gathered bytes (the body passes -1: all), readPacket (M) of [count] bytes from the origin. */
object fq2 {
    @JvmStatic
    fun L(buffer: BytePacketBuilder, count: Int): ByteArray = buffer.build().readBytes()

    @JvmStatic
    fun M(channel: ByteReadChannel, count: Int, continuation: Continuation<*>): Any? =
        suspendCall(continuation) { channel.readPacket(count) }
}

fun <T> CompletableDeferred<T>.Q(value: T): Boolean = complete(value)

fun CompletableDeferred<*>.e0(cause: Throwable): Boolean = completeExceptionally(cause)

// ---- Body 3: ktor's JSON Flow body ----

typealias a50 = Flow<Any?>
typealias bq0 = KSerializer<Any?>
typealias fg = ByteWriteChannel
