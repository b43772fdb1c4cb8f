/*
 * Adapts ktor channel and packet calls, and wallet API calls, to the continuation-passing form so
 * callers can invoke them directly with a Continuation argument. `suspendCall` starts the suspend
 * block on the given continuation and returns either the block's value or the suspended marker.
 * Writes go through a per-channel side buffer kept in a weak map: writeBuffer collects bytes, and
 * flushIfNeeded removes that buffer, writes it and flushes. Both take the map's lock, so each
 * buffer is taken out exactly once.
 */
package unnamed

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.core.BytePacketBuilder
import io.ktor.utils.io.core.readBytes
import java.util.WeakHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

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

// ---- Body 0: ktor's body replay (ByteChannelReplay), on ktor 2's channel and packet types ----

/** awaitContent: waits until at least one byte can be read (ktor 2 takes no minimum; the body asks for 1). */
fun ByteReadChannel.awaitContent(min: Int, continuation: Continuation<*>): Any? = suspendCall(continuation) { awaitContent() }

/**
 * Weak keys let an unreachable channel's unflushed buffer be dropped along with it; every access
 * locks the map because WeakHashMap is not synchronized.
 */
private val pendingWrites = WeakHashMap<ByteWriteChannel, BytePacketBuilder>()

/** The channel's write buffer: bytes put here go out at the next [ByteWriteChannelOperations.flushIfNeeded]. */
fun ByteWriteChannel.writeBuffer(): BytePacketBuilder = synchronized(pendingWrites) { pendingWrites.getOrPut(this) { BytePacketBuilder() } }

/** flush. */
fun ByteWriteChannel.flush(continuation: Continuation<*>): Any? {
    flush()
    // Returns Unit at once and never the suspended marker, since this non-suspending function
    // calls the channel's flush directly.
    return Unit
}

/** flushIfNeeded: writes the channel's buffered bytes and flushes them. */
object ByteWriteChannelOperations {
    @JvmStatic
    fun flushIfNeeded(channel: ByteWriteChannel, continuation: Continuation<*>): Any? =
        suspendCall(continuation) {
            // The buffer is removed under the lock before writing, so bytes added afterwards go
            // into a fresh buffer and are not written twice.
            val pending = synchronized(pendingWrites) { pendingWrites.remove(channel) }
            if (pending != null) channel.writePacket(pending.build())
            channel.flush()
        }
}

/** readByteArray of all the gathered bytes (the body passes -1: all), readPacket of [count] bytes from the origin. */
object ByteReads {
    @JvmStatic
    fun readByteArray(buffer: BytePacketBuilder, count: Int): ByteArray = buffer.build().readBytes()

    @JvmStatic
    fun readPacket(channel: ByteReadChannel, count: Int, continuation: Continuation<*>): Any? =
        suspendCall(continuation) { channel.readPacket(count) }
}
