@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.DocumentsContract
import android.util.Log
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.WriterScope
import io.ktor.utils.io.core.BytePacketBuilder
import io.ktor.utils.io.core.ByteReadPacket
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer

/** Several suspend lambda bodies share this class; [caseIndex] selects the body that runs. */
internal class FilePickerCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Set once at construction and passed on by create, so the same value picks the branch in
     * create and in invokeSuspend. Values 0 to 6 have their own branches; create turns any other
     * value into 7, and invokeSuspend runs the remove-signer body for it.
     */
    @JvmField
    val caseIndex: Int
    /**
     * Holds the picked Intent in body 2, the converter in body 3 and the repository in bodies 4
     * and 5. It also saves state across suspensions: the buffer in body 0, the iterator in body 1,
     * and the walletId in bodies 6 and 7 while the update call is pending.
     */
    @JvmField
    var intent: Any? = null
    /**
     * Holds the FilePickerDelegate in body 2, the WalletSignerManager in bodies 6 and 7, the first
     * string in bodies 4 and 5, and the payload Flow in body 3. Body 0 uses it for the pending
     * chunk, and body 1 uses it first for create's value and later for the entries list.
     */
    @JvmField
    var callback: Any? = null
    /**
     * Holds the options map in body 2 and the second string in bodies 4 and 5. In bodies 0, 3, 6
     * and 7 it starts as create's value: the WriterScope, the ByteWriteChannel, or the access
     * token. Bodies 6 and 7 replace it with the repository just before the update call.
     */
    @JvmField
    var options: Any? = null
    /**
     * Holds the Activity in body 2, the ByteChannelReplay in body 0, the source List in body 1,
     * the KSerializer in body 3 and the sign-in params in bodies 4 and 5. In bodies 6 and 7 it
     * holds the walletId.
     */
    @JvmField
    val activity: Any?
    @JvmField
    var resumeLabel: Int = 0
    /**
     * Holds the picker mode string in body 2, where "dir" selects the directory path, and the
     * CopyFromSourceTask in body 0. It holds the entries MutableList in body 1, the Charset in
     * body 3 and the optional RequestOptions in bodies 4 and 5. In body 6 it is the list of
     * signers to add, and in body 7 the signer id to remove.
     */
    @JvmField
    val mimeType: Any?

    constructor(
        intent: Intent?,
        callback: FilePickerDelegate,
        options: HashMap<String, Any?>?,
        activity: Activity,
        resumeLabel: Int,
        mimeType: String,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        // Body 2 never suspends, so it reads every field only once, at the start of invokeSuspend.
        caseIndex = 2
        this.intent = intent
        this.callback = callback
        this.options = options
        this.activity = activity
        // For this body, resumeLabel is not a resume point. It is a processing option that is
        // passed to FileUtils.processUri for every picked URI. Body 2 never branches on it.
        this.resumeLabel = resumeLabel
        this.mimeType = mimeType
    }

    /**
     * Used for bodies 6 and 7. options stays null here and only receives the access token when
     * create copies this instance with the lambda's argument.
     */
    constructor(
        repository: WalletSignerManager,
        walletId: String,
        signerData: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : super(2, completion) {
        this.caseIndex = caseIndex
        callback = repository
        activity = walletId
        mimeType = signerData
    }

    /**
     * Body 3 needs an output channel that is not a parameter here. create supplies it later by
     * storing its value in options.
     */
    constructor(
        converter: KotlinxSerializationJsonExtensions,
        payload: Any?,
        format: KSerializer<Any?>,
        charset: Charset,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        caseIndex = 3
        intent = converter
        callback = payload
        activity = format
        mimeType = charset
    }

    /**
     * Used by bodies 0 and 1. Body 0 expects a ByteChannelReplay in first and a CopyFromSourceTask in second. Body 1 expects a
     * List in first and a MutableList in second.
     */
    constructor(
        first: Any?,
        second: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : super(2, completion) {
        // Only activity and mimeType are filled. Body 0 gets its WriterScope through options from
        // create, and body 1 gets its return value through callback.
        this.caseIndex = caseIndex
        activity = first
        mimeType = second
    }

    /**
     * Used by bodies 4 and 5. params must be an EthereumSignInParams for body 4 or a SolanaSignInParams for body 5.
     * extra may be null.
     */
    constructor(
        repository: Any?,
        first: String,
        second: String,
        params: Any?,
        extra: RequestOptions?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : super(2, completion) {
        // The repository is stored untyped. Bodies 4 and 5 later cast it to SignInMessageFactory,
        // so a caller must pass an instance of that type.
        this.caseIndex = caseIndex
        intent = repository
        callback = first
        options = second
        activity = params
        mimeType = extra
    }

    /**
     * p1 becomes create's value and p2 the continuation. Each call runs on a fresh copy starting
     * from Result.success(Unit), so running a body never alters the instance invoke was called on.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as FilePickerCoroutine).invokeSuspend(
            Result.success(Unit)
        )
    }

    /**
     * Copies the fields into a new instance whose resumeLabel starts at 0 in every body except 2,
     * where resumeLabel carries the processing option across.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        when (caseIndex) {
            // The value becomes the WriterScope that body 0 mirrors chunks into.
            0 -> {
                val coroutine = FilePickerCoroutine(activity, mimeType, continuation, 0)
                coroutine.options = value
                return coroutine
            }
            // The value is kept in callback and is what body 1 returns once its list iterator is
            // exhausted.
            1 -> {
                val coroutine = FilePickerCoroutine(activity, mimeType, continuation, 1)
                coroutine.callback = value
                return coroutine
            }
            // Body 2 ignores the value and passes resumeLabel through unchanged, because here it
            // is an option and not a resume point.
            2 -> return FilePickerCoroutine(
                intent as Intent?,
                callback as FilePickerDelegate,
                options as HashMap<String, Any?>?,
                activity as Activity,
                resumeLabel,
                mimeType as String,
                continuation
            )
            // The value must be a ByteWriteChannel, since body 3 casts options to one before
            // serializing.
            3 -> {
                val coroutine = FilePickerCoroutine(
                    intent as KotlinxSerializationJsonExtensions,
                    callback,
                    activity as KSerializer<Any?>,
                    mimeType as Charset,
                    continuation
                )
                coroutine.options = value
                return coroutine
            }
            // Bodies 4 and 5 ignore the value; everything they need was given to the constructor.
            4 -> return FilePickerCoroutine(
                intent,
                callback as String,
                options as String,
                activity,
                mimeType as RequestOptions?,
                continuation,
                4
            )
            5 -> return FilePickerCoroutine(
                intent,
                callback as String,
                options as String,
                activity,
                mimeType as RequestOptions?,
                continuation,
                5
            )
            // The value is the access token that body 6 sends with both the fetch call and the
            // update call.
            6 -> {
                val coroutine = FilePickerCoroutine(
                    callback as WalletSignerManager,
                    activity as String,
                    mimeType,
                    continuation,
                    6
                )
                coroutine.options = value
                return coroutine
            }
            else -> {
                // Any caseIndex outside 0 to 6 ends up here and is normalised to 7. mimeType must
                // then be a String, the signer id to remove.
                val coroutine = FilePickerCoroutine(
                    callback as WalletSignerManager,
                    activity as String,
                    mimeType as String,
                    continuation,
                    7
                )
                coroutine.options = value
                return coroutine
            }
        }
    }

    /**
     * Each body first checks resumeLabel. A label the body does not know is reported through
     * Failures.illegalState, and the body returns null instead of a result.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            // Reads chunks from reader.origin into buffer until the source is exhausted. While scope.channel
            // is not reporting isClosedForWrite, each chunk is also written to it and flushed. Steps: 0 check
            // the source, 1 read, 2 write, 3 flush, 4 append to buffer.
            0 -> {
                // The collector's savedResponse receives either the collected bytes or the failure
                // that ended the copy.
                val collector = mimeType as CopyFromSourceTask
                val reader = activity as ByteChannelReplay
                // The label is captured before the loop starts overwriting resumeLabel for the
                // next suspension.
                val label = resumeLabel
                val buffer: BytePacketBuilder
                var pendingChunk: ByteReadPacket? = null
                var flushingScope: WriterScope? = null
                var scope: WriterScope? = null
                var readResult: Any? = null
                var step = 0
                // Rebuilds the locals that were saved before the suspension matching this label.
                // Only a first run at label 0 creates a fresh buffer, and it takes the scope from
                // create's value.
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        scope = options as WriterScope
                        buffer = BytePacketBuilder()
                    }
                    // Label 1 follows awaitContent and label 2 follows readPacket; no chunk is
                    // pending at either point.
                    1, 2 -> {
                        buffer = intent as BytePacketBuilder
                        scope = options as WriterScope
                    }
                    // Labels 3 and 4 follow flushIfNeeded and flush. The chunk read earlier has
                    // not been appended to buffer yet, so it comes back from callback.
                    3, 4 -> {
                        pendingChunk = callback as ByteReadPacket
                        buffer = intent as BytePacketBuilder
                        flushingScope = options as WriterScope
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    // Maps the resume label to a loop step. After awaitContent the loop goes to
                    // the read step, and after readPacket the returned packet is kept for step 2.
                    when (label) {
                        1 -> {
                            result.getOrThrow()
                            step = 1
                        }
                        2 -> {
                            readResult = result.getOrThrow()
                            step = 2
                        }
                        // A failed flush result still leads to step 4, so the chunk is appended.
                        // On success the step equals the label: after flushIfNeeded at label 3 an
                        // explicit flush follows, and at label 4 the chunk is appended directly.
                        3, 4 -> {
                            step = 4
                            try {
                                result.getOrThrow()
                                step = label
                            } catch (e: Exception) {
                                // flush failures are ignored
                            }
                        }
                    }
                    // Each pass goes through step 0 (check), 1 (read), 2 (write), optionally 3
                    // (flush), then 4 (append), and back to 0. The only ways out are returns,
                    // suspensions and throws.
                    while (true) {
                        if (step == 0) {
                            // isClosedForRead is the sole end condition, so the loop keeps waiting
                            // as long as the source is open, even with nothing available.
                            val exhausted = reader.origin.isClosedForRead
                            val input = reader.origin
                            if (!exhausted) {
                                // When the reported count is zero, the loop first awaits
                                // source.awaitContent(1, ...) before reading. This keeps step 1 from being
                                // entered with nothing to request.
                                if (input.availableForRead == 0) {
                                    val source = reader.origin
                                    // No chunk is pending yet, so callback is cleared. A resume at
                                    // label 1 then restores only scope and buffer.
                                    options = scope
                                    intent = buffer
                                    callback = null
                                    resumeLabel = 1
                                    if (source.awaitContent(1, this) === COROUTINE_SUSPENDED) {
                                        return COROUTINE_SUSPENDED
                                    }
                                }
                                // Data already available, or awaitContent finishing without
                                // suspending, both lead straight to the read step.
                                step = 1
                                continue
                            }
                            // At exhaustion a stored cause takes precedence, and the collector
                            // gets no value. Otherwise the collector receives ByteReads.readByteArray(buffer, -1).
                            val cause = input.closedCause
                            if (cause != null) {
                                // The cause goes through the outer catch, so savedResponse is
                                // completed exceptionally before the throw propagates.
                                throw cause
                            }
                            collector.savedResponse.complete(ByteReads.readByteArray(buffer, -1))
                            return Unit
                        }
                        val chunk: ByteReadPacket?
                        when (step) {
                            1 -> {
                                val source = reader.origin
                                // The packet requested is sized by what the source reports as
                                // readable right now, not by a fixed chunk size.
                                val available = source.availableForRead
                                options = scope
                                intent = buffer
                                callback = null
                                resumeLabel = 2
                                // If readPacket suspends, the packet arrives later as the result
                                // of a resume at label 2, and is then picked up by step 2.
                                readResult = ByteReads.readPacket(source, available, this)
                                if (readResult === COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                                step = 2
                                continue
                            }
                            2 -> {
                                val read = readResult as ByteReadPacket
                                try {
                                    // The writer receives read.copy(), while read itself is what
                                    // is appended to buffer at step 4. So buffer gets the chunk
                                    // whether or not writing succeeds.
                                    if (!scope!!.channel.isClosedForWrite) {
                                        val output = scope.channel
                                        val peeked = read.copy()
                                        // callback keeps the original packet, so a resume at label
                                        // 3 can still append it to buffer.
                                        options = scope
                                        intent = buffer
                                        callback = read
                                        resumeLabel = 3
                                        val writer = output
                                        // The write goes into the channel's write buffer, and
                                        // flushIfNeeded then decides whether to push it out now.
                                        writer.writeBuffer().writePacket(peeked)
                                        // A non-suspended flushIfNeeded result is replaced by
                                        // Unit, so only the suspension marker needs checking.
                                        var flushResult: Any? = ByteWriteChannelOperations.flushIfNeeded(writer, this)
                                        if (flushResult !== COROUTINE_SUSPENDED) {
                                            flushResult = Unit
                                        }
                                        if (flushResult === COROUTINE_SUSPENDED) {
                                            return COROUTINE_SUSPENDED
                                        }
                                        // flushIfNeeded completed without suspending, so the loop
                                        // goes on to an explicit flush of the same channel.
                                        flushingScope = scope
                                        pendingChunk = read
                                        step = 3
                                        continue
                                    }
                                } catch (e: Exception) {
                                    // A failed write skips the flush, but the chunk still goes to
                                    // step 4 and is kept in buffer.
                                    flushingScope = scope
                                    pendingChunk = read
                                    step = 4
                                    continue
                                }
                                // When the writer is closed for write, the chunk is appended
                                // without being written or flushed.
                                chunk = read
                            }
                            3 -> {
                                try {
                                    val output = flushingScope!!.channel
                                    // resumeLabel 4 makes a resume after a suspended flush
                                    // continue straight to appending the pending chunk.
                                    options = flushingScope
                                    intent = buffer
                                    callback = pendingChunk
                                    resumeLabel = 4
                                    if (output.flush(this) === COROUTINE_SUSPENDED) {
                                        return COROUTINE_SUSPENDED
                                    }
                                } catch (e: Exception) {
                                    // flush failures are ignored
                                }
                                step = 4
                                continue
                            }
                            else -> {
                                // Step 4 takes the pending chunk and scope that were saved across
                                // the write and flush steps.
                                chunk = pendingChunk
                                scope = flushingScope
                            }
                        }
                        // buffer collects every chunk read, so at exhaustion it holds the whole
                        // source, whatever the writer accepted.
                        buffer.writePacket(chunk!!)
                        step = 0
                    }
                } catch (e: Throwable) {
                    // Every failure in the loop, including a closed cause from the source,
                    // completes savedResponse exceptionally and is then rethrown to the caller.
                    collector.savedResponse.completeExceptionally(e)
                    throw e
                }
            }

            1 -> {
                // Between resumes, body 1 keeps the iterator in intent, the entries list in
                // callback and the value to return in options.
                val label = resumeLabel
                val entries: MutableList<Any?>
                val iterator: Iterator<*>
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 2 restores the iterator and entries, and uses the resumed result
                        // as the value.
                        iterator = intent as Iterator<*>
                        entries = callback as MutableList<Any?>
                        value = result.getOrThrow()
                    } else {
                        // Label 1 restores the value saved in options before the suspension.
                        value = options
                        iterator = intent as Iterator<*>
                        entries = callback as MutableList<Any?>
                        // A true result adds IndexedValue(1, null) to entries and sets resumeLabel
                        // 2 after saving the iterator and entries.
                        if (result.getOrThrow() as Boolean) {
                            entries.add(IndexedValue(1, null))
                            callback = entries
                            intent = iterator
                            options = null
                            resumeLabel = 2
                            throw NullPointerException()
                        }
                    }
                } else {
                    // A first run starts iterating the list in activity and appends to the
                    // MutableList in mimeType.
                    result.getOrThrow()
                    value = callback
                    entries = mimeType as MutableList<Any?>
                    // Iteration order is the list's own order.
                    iterator = (activity as List<*>).iterator()
                }
                // An empty list returns create's value unchanged, without touching entries.
                if (!iterator.hasNext()) {
                    return value
                }
                // A null element saves the iterator, entries and value, and sets resumeLabel 1
                // before leaving the body.
                if (iterator.next() == null) {
                    callback = entries
                    intent = iterator
                    options = value
                    resumeLabel = 1
                    throw NullPointerException()
                }
                Failures.unexpected()
                return null
            }

            2 -> {
                val processOption = resumeLabel
                // A null map is allowed and changes behaviour in several places below, for example
                // in the directory branch.
                val optionsMap = options as HashMap<String, Any?>?
                val activity = activity as Activity
                // Each path below ends in exactly one finishWithSuccess or finishWithError call on
                // this delegate, or in an exception caught further down.
                val resultCallback = callback as FilePickerDelegate
                result.getOrThrow()
                val pickedIntent = intent as Intent?
                if (pickedIntent == null) {
                    resultCallback.finishWithError(
                        "unknown_activity",
                        "Unknown activity error, please fill an issue.")
                    return Unit
                }
                // hasOptions is passed to FileUtils.addFile for every file, along with readWrite
                // and copyToCache.
                val hasOptions = optionsMap != null
                // For example, {"grant": "lifetime"} gives grantLifetime true, readWrite false,
                // autoPersist true and copyToCache true. A null map gives false, false, true,
                // true. A value of the wrong type, such as "no" for autoPersist, falls back to
                // true.
                val grantLifetime = (optionsMap?.get("grant") == "lifetime")
                val readWrite = (optionsMap?.get("access") == "readWrite")
                val autoPersist = (optionsMap?.get("autoPersist") as? Boolean) ?: true
                val copyToCache = (optionsMap?.get("copyToCache") as? Boolean) ?: true
                // persistUriPermission reads grantLifetime and autoPersist from this object, so a
                // lasting grant needs both "grant": "lifetime" and autoPersist left true or unset.
                val persistOptions = SafOptions(hasOptions, grantLifetime, readWrite, autoPersist, copyToCache)
                val files = ArrayList<Any?>()
                try {
                    // The sources are tried in a fixed order: clipData, then data, then the
                    // "selectedItems" extra. Only the first one present is used, even if the
                    // Intent carries more.
                    if (pickedIntent.clipData != null) {
                        val clipData = pickedIntent.clipData!!
                        // Every clip item goes through the same steps in order: take the
                        // permission, process the URI, add it to files.
                        for (index in 0 until clipData.itemCount) {
                            val uri = pickedIntent.clipData!!.getItemAt(index).uri
                            // The permission is taken on the URI as picked, before it is passed
                            // through FileUtils.processUri.
                            persistUriPermission(persistOptions, readWrite, activity, uri)
                            // The processing option from resumeLabel is applied to each URI
                            // separately.
                            val processedUri = FileUtils.processUri(activity, uri, processOption)
                            FileUtils.addFile(activity, processedUri, files, hasOptions, readWrite, copyToCache)
                        }
                        // An empty list means no item produced an entry in files, and the callback
                        // receives an error instead of an empty success.
                        if (!files.isEmpty()) {
                            resultCallback.finishWithSuccess(files)
                        } else {
                            resultCallback.finishWithError("unknown_path", "Failed to retrieve path.")
                        }
                    } else if (pickedIntent.data != null) {
                        val data = pickedIntent.data!!
                        // The processed URI is what the directory branch resolves and what the
                        // file branch adds. Permission and the raw string result use
                        // pickedIntent.data as picked.
                        val uri = FileUtils.processUri(activity, data, processOption)
                        // For "dir" with an options map, the raw tree URI string is returned.
                        // Without a map, the tree is resolved to its root document URI, and FileUtils.getFullPathFromTreeUri
                        // turns that into a path.
                        if ((mimeType as String).equals("dir")) {
                            val data1 = pickedIntent.data!!
                            // Directories get their permission before either result form is
                            // chosen, so both forms keep the grant.
                            persistUriPermission(persistOptions, readWrite, activity, data1)
                            if (optionsMap != null) {
                                val data2 = pickedIntent.data!!
                                resultCallback.finishWithSuccess(data2.toString())
                            } else {
                                // Builds the document URI for the tree's root from the processed
                                // URI and its tree document id.
                                val documentUri = DocumentsContract.buildDocumentUriUsingTree(
                                    uri,
                                    DocumentsContract.getTreeDocumentId(uri)
                                )
                                val directoryPath = FileUtils.getFullPathFromTreeUri(documentUri, activity)
                                // A null path is reported as an error rather than as a success
                                // with no path.
                                if (directoryPath != null) {
                                    resultCallback.finishWithSuccess(directoryPath)
                                } else {
                                    resultCallback.finishWithError("unknown_path", "Failed to retrieve directory path.")
                                }
                            }
                        } else {
                            val data1 = pickedIntent.data!!
                            persistUriPermission(persistOptions, readWrite, activity, data1)
                            // A single file is added from the processed URI, unlike the
                            // selectedItems path below.
                            FileUtils.addFile(activity, uri, files, hasOptions, readWrite, copyToCache)
                            if (!files.isEmpty()) {
                                resultCallback.finishWithSuccess(files)
                            } else {
                                resultCallback.finishWithError("unknown_path", "Failed to retrieve path.")
                            }
                        }
                    } else {
                        val extras = pickedIntent.extras
                        // The extra is read only when the Intent has neither clipData nor data.
                        if (extras != null && extras.containsKey("selectedItems")) {
                            val extras1 = pickedIntent.extras!!

                            // getParcelableArrayList(String) is deprecated from API 33, so newer
                            // devices read the list through SelectedItemsReader.read.
                            val selectedItems: ArrayList<*>? = if (Build.VERSION.SDK_INT >= 33) {
                                SelectedItemsReader.read(extras1)
                            } else {
                                @Suppress("DEPRECATION")
                                extras1.getParcelableArrayList<Parcelable>("selectedItems")
                            }

                            selectedItems?.let { items ->
                                val uris = ArrayList<Any?>()
                                // Only elements that are Uri instances are kept; any other
                                // Parcelable in the list is skipped.
                                for (element in items) {
                                    if (element is Uri) {
                                        uris.add(element)
                                    }
                                }
                                // These URIs are not passed through FileUtils.processUri, so the
                                // processing option has no effect on them.
                                for (element in uris) {
                                    val uri = element as Uri
                                    persistUriPermission(persistOptions, readWrite, activity, uri)
                                    FileUtils.addFile(activity, uri, files, hasOptions, readWrite, copyToCache)
                                }
                            }
                            // A missing or null list leaves files empty and leads to the
                            // "unknown_path" error.
                            if (!files.isEmpty()) {
                                resultCallback.finishWithSuccess(files)
                            } else {
                                resultCallback.finishWithError("unknown_path", "Failed to retrieve path.")
                            }
                        } else {
                            // With no clipData, no data and no selectedItems, the callback gets
                            // the same error as a null Intent.
                            resultCallback.finishWithError(
                                "unknown_activity",
                                "Unknown activity error, please fill an issue.")
                        }
                    }
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is not an Exception, so it needs its own catch. Files
                    // collected before it are dropped, and the callback gets only the error.
                    Log.e(
                        "FilePickerUtils",
                        "Out of memory while processing selected files.",
                        e)
                    resultCallback.finishWithError(
                        "out_of_memory",
                        "Selected files are too large to process.")
                } catch (e: Exception) {
                    // Any other exception, including one thrown by the callback itself, becomes a
                    // "file_picker_error" with the exception message.
                    resultCallback.finishWithError("file_picker_error", e.message ?: "Unknown error")
                }
                // The result reaches the caller only through the callback; the coroutine itself
                // always completes with Unit.
                return Unit
            }

            3 -> {
                // Label 1 means serialize has already suspended and resumed. Its result is
                // discarded and the body completes with Unit.
                val label = resumeLabel
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val channel = options as ByteWriteChannel
                    val converter = intent as KotlinxSerializationJsonExtensions
                    val payload = callback as Flow<Any?>
                    val format = activity as KSerializer<Any?>
                    val charset = mimeType as Charset
                    // resumeLabel is set before the call, so a suspension inside serialize resumes
                    // this body at label 1.
                    resumeLabel = 1
                    // The whole body is one delegated suspension to KotlinxSerializationJsonExtensions.serialize. The channel comes from
                    // create's value.
                    if (KotlinxSerializationJsonExtensions.serialize(converter, payload, format, charset, channel, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            4 -> {
                // The repository's transport is the client that sends the sign-in link request.
                val repository = intent as SignInMessageFactory
                val label = resumeLabel
                val outcome: Result<Any?>
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // The resumed value is the Result from send and is returned as is. Only a
                    // failure of the resume itself is thrown by getOrThrow.
                    outcome = result.getOrThrow() as Result<Any?>
                } else {
                    result.getOrThrow()
                    val first = callback as String
                    val second = options as String
                    val params = activity as EthereumSignInParams
                    // A null extra sends null for both walletClientType and connectorType in the
                    // request body.
                    val extra = mimeType as RequestOptions?
                    val request = EthereumAuthBody(
                        first,
                        second,
                        params.chainId,
                        params.address,
                        extra?.walletClientType,
                        extra?.connectorType
                    )
                    val client = repository.transport
                    // The EthereumAuthBody passes the two strings, then params.chainId and
                    // params.address, in that order.
                    val call = siweLinkRequest(request)
                    // Set before send, so a suspended send resumes this body at label 1 with the
                    // response.
                    resumeLabel = 1
                    val response = client.send(call, this)
                    if (response === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    outcome = response as Result<Any?>
                }
                // Failures from the request come back inside the Result and are not thrown.
                return outcome
            }

            5 -> {
                // Same flow as body 4, but with a SolanaAuthBody that has no chain id, sent
                // through siwsLinkRequest.
                val repository = intent as SignInMessageFactory
                val label = resumeLabel
                val outcome: Result<Any?>
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    outcome = result.getOrThrow() as Result<Any?>
                } else {
                    result.getOrThrow()
                    val first = callback as String
                    val second = options as String
                    val params = activity as SolanaSignInParams
                    // As in body 4, a null extra leaves walletClientType and connectorType null.
                    val extra = mimeType as RequestOptions?
                    val request = SolanaAuthBody(first, second, params.address, extra?.walletClientType, extra?.connectorType)
                    val client = repository.transport
                    val call = siwsLinkRequest(request)
                    resumeLabel = 1
                    val response = client.send(call, this)
                    if (response === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    // Returned as is, so the caller gets the transport's Result whether it
                    // succeeded or failed.
                    outcome = response as Result<Any?>
                }
                return outcome
            }

            6 -> {
                // At label 2 the walletId and repository are read back from intent and options,
                // where they were saved before the update call.
                var walletId = activity as String
                var repository = callback as WalletSignerManager
                val label = resumeLabel
                val updated: Result<Any?>
                if (label == 2) {
                    walletId = intent as String
                    repository = options as WalletSignerManager
                    updated = result.getOrThrow() as Result<Any?>
                } else {
                    val token: String
                    val fetched: Result<Any?>
                    // Label 1 follows a suspended getWallet. The token comes back from options and
                    // the fetch result from the resume.
                    if (label == 1) {
                        token = options as String
                        fetched = result.getOrThrow() as Result<Any?>
                    } else if (label == 0) {
                        result.getOrThrow()
                        // options holds the session's access token, the value the action was
                        // created with. A resume at label 1 reuses it for the update call.
                        token = options as String
                        repository.logger.info("Add signers: Fetching current wallet state for $walletId")
                        val walletApi = repository.walletApi.value
                        // Saving the token here lets the update call after a resume at label 1 use
                        // the same token.
                        options = token
                        resumeLabel = 1
                        val response = walletApi.getWallet(walletId, token, this)
                        if (response === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        fetched = response as Result<Any?>
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A failed fetch is logged and then returned as the body's failure, and no
                    // update is sent.
                    val fetchError = fetched.exceptionOrNull()
                    if (fetchError != null) {
                        repository.logger.error("Add signers: Failed to fetch wallet $walletId - ${fetchError.message}")
                    }
                    val newSigners = mimeType as List<SignerInput>
                    val failure = fetched.exceptionOrNull()
                    if (failure != null) {
                        return Result.failure<Any?>(failure)
                    }
                    var existing: List<SignerInput> = emptyList()
                    // A null signers list on the fetched wallet counts as no existing signers.
                    val currentSigners = (fetched.getOrThrow() as WalletApiResponse).signers
                    if (currentSigners != null) {
                        // Existing signers are rebuilt as SignerInput from their signer and
                        // metadata only.
                        existing = currentSigners.map { SignerInput(it.signer, it.metadata) }
                    }
                    val added = newSigners.map { SignerInput(it.signer, it.metadata) }
                    // Existing signers come first, then the new ones. Concatenation does not check
                    // for repeats, so for example 2 existing and 1 new gives 3 in the update.
                    val merged = existing + added
                    repository.logger.info(
                        "Add signers: Merging ${existing.size} existing + ${added.size} new = " +
                            "${merged.size} total signers"
                    )
                    val update = UpdateRequest(merged)
                    val walletApi = repository.walletApi.value
                    // The token is not needed after this call, so options holds the repository for
                    // a resume at label 2.
                    options = repository
                    intent = walletId
                    resumeLabel = 2
                    val response = walletApi.updateWallet(walletId, update, token, this)
                    if (response === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    updated = response as Result<Any?>
                }
                // A failed update is logged, and its Result is still returned unchanged.
                val updateError = updated.exceptionOrNull()
                if (updateError != null) {
                    repository.logger.error("Add signers: Failed to update wallet $walletId - ${updateError.message}")
                }
                return updated
            }

            else -> {
                // Follows the same fetch-then-update pattern and labels as body 6, with "Remove
                // signer" log prefixes.
                var walletId = activity as String
                var repository = callback as WalletSignerManager
                val label = resumeLabel
                val updated: Result<Any?>
                if (label == 2) {
                    walletId = intent as String
                    repository = options as WalletSignerManager
                    updated = result.getOrThrow() as Result<Any?>
                } else {
                    val token: String
                    val fetched: Result<Any?>
                    if (label == 1) {
                        token = options as String
                        fetched = result.getOrThrow() as Result<Any?>
                    } else if (label == 0) {
                        result.getOrThrow()
                        // options holds the access token given to create, and a resume at label 1
                        // reuses it.
                        token = options as String
                        repository.logger.info("Remove signer: Fetching current wallet state for $walletId")
                        val walletApi = repository.walletApi.value
                        options = token
                        resumeLabel = 1
                        val response = walletApi.getWallet(walletId, token, this)
                        if (response === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        fetched = response as Result<Any?>
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val fetchError = fetched.exceptionOrNull()
                    if (fetchError != null) {
                        repository.logger.error("Remove signer: Failed to fetch wallet $walletId - ${fetchError.message}")
                    }
                    val signerToRemove = mimeType as String
                    // As in body 6, a failed fetch is returned as a failure before any signer is
                    // checked.
                    val failure = fetched.exceptionOrNull()
                    if (failure != null) {
                        return Result.failure<Any?>(failure)
                    }
                    var existing: List<SignerInput> = emptyList()
                    val currentSigners = (fetched.getOrThrow() as WalletApiResponse).signers
                    if (currentSigners != null) {
                        // The fetched signers are used as they are; they are only mapped to
                        // SignerInput after filtering.
                        existing = currentSigners
                    }
                    // A signer that is not present fails with WalletError(message, false), and no
                    // update is sent.
                    if (!existing.any { it.signer == signerToRemove }) {
                        // The not-found check compares signer values with equality against
                        // mimeType.
                        val message = "Signer $signerToRemove not found on wallet."
                        repository.logger.error("Remove signer: $message")
                        return Result.failure<Any?>(WalletError(message, false))
                    }
                    // Every entry with a matching signer is removed. For example, signers [a, b,
                    // a] with a removed leaves [b], and the log says "from 3 to 1".
                    val remaining = existing.filter { it.signer != signerToRemove }
                    val inputs = remaining.map { SignerInput(it.signer, it.metadata) }
                    repository.logger.info(
                        "Remove signer: Filtering from ${existing.size} to ${inputs.size} signers"
                    )
                    val update = UpdateRequest(inputs)
                    val walletApi = repository.walletApi.value
                    // The repository and walletId are saved into options and intent so the resume
                    // at label 2 can log with them.
                    options = repository
                    intent = walletId
                    resumeLabel = 2
                    val response = walletApi.updateWallet(walletId, update, token, this)
                    if (response === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    updated = response as Result<Any?>
                }
                // The update Result is returned whether it succeeded or failed; a failure is
                // logged first.
                val updateError = updated.exceptionOrNull()
                if (updateError != null) {
                    repository.logger.error("Remove signer: Failed to update wallet $walletId - ${updateError.message}")
                }
                return updated
            }
        }
    }

    companion object {
        /**
         * Called once for each picked URI, before FileUtils handles that URI.
         */
        @JvmStatic
        fun persistUriPermission(options: SafOptions, readWrite: Boolean, activity: Activity, uri: Uri) {
            // A lasting grant needs both grantLifetime and autoPersist. Without both, nothing is
            // persisted and no error is raised.
            val canPersist = (options.grantLifetime && options.autoPersist)
            if (canPersist) {
                // readWrite asks for write and read together. Otherwise only read is requested.
                val flags = if (readWrite) {
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                // A SecurityException is logged and swallowed, so the file is still processed
                // without a lasting grant.
                try {
                    activity.contentResolver.takePersistableUriPermission(uri, flags)
                } catch (e: SecurityException) {
                    Log.e(
                        "FilePickerUtils",
                        "Failed to take persistable URI permission for $uri",
                        e
                    )
                }
            }
        }
    }
}
