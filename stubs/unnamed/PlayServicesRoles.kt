package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.ConcurrentHashMap

// Stand-ins for the Google Play services types (Google's repository only, not Maven Central) that
// PluginHost's Play services roles name: called members only.

/** Stands in for Api: the description of one Play services API. */
interface RemoteApi

/** Stands in for Api.ApiOptions: the options an API client is built with. */
interface ApiOptions

/** Stands in for Api.Client: a connected client of one API. */
interface RemoteClient

/** Stands in for RemoteCall: one call on a connected client, completing [sr] (a [TaskSource]). */
interface RemoteCall {
    fun accept(single: Any?, sr: Any?)
}

/** Stands in for TaskCompletionSource: the task a remote call completes. */
class TaskSource {
    /**
     * Plain fields: unlike TaskCompletionSource, setting them completes no task, notifies no
     * listener and does not refuse a second completion, where the real setResult throws
     * IllegalStateException.
     */
    @Volatile
    var result: Any? = null

    @Volatile
    var failure: Exception? = null
}

/** Stands in for the binder callback a remote call hands the service; [kind] picks the call's answer shape. */
class RemoteCallback(val source: TaskSource, val kind: Int) : Binder()

/** Stands in for BaseProxy: writes a call's parcel and sends it one way to the service's binder. */
open class ServiceProxy(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    /** A parcel that starts with the service's interface token. */
    fun obtainData(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /**
     * Every call is one-way with no reply parcel, so no remote exception is read back; BaseProxy
     * also offers two-way calls that read one.
     */
    fun transact(data: Parcel, code: Int) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

/** Stands in for one service's proxy interface. */
class RemoteService(remote: IBinder, descriptor: String) : ServiceProxy(remote, descriptor)

/** Stands in for the parcel helpers: a present/absent flag, then the parcelable itself. */
object ParcelCodec {
    @JvmField
    val marker: ClassLoader? = ParcelCodec::class.java.classLoader

    fun writeParcelable(parcel: Parcel, value: Any?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            (value as Parcelable).writeToParcel(parcel, 0)
        }
    }
}

/** Stands in for ConnectionResult: 0 is success. */
class ConnectionStatus(val statusCode: Int)

/** Stands in for OnConnectionFailedListener. */
interface ConnectionFailedListener {
    fun onConnectionFailed(result: ConnectionStatus)
}

/** Stands in for the client's ConnectionProgressReportCallbacks. */
interface ServiceBindingCallback {
    fun handleError(result: ConnectionStatus)
}

/** Stands in for OnSuccessListener. */
interface SuccessListener {
    fun onSuccess(result: Any?)
}

/** Stands in for OnFailureListener. */
interface FailureListener {
    fun onTaskFailure(e: Exception)
}

/** Stands in for the listener pair a task's result is relayed through. */
class TaskRelay(val target: Any?)

/** Stands in for the relay end: success values go to [sink], failures to [onFailure]. */
class ResultForwarder(val sink: Any?, private val onFailure: (Exception) -> Unit) {
    fun fail(e: Exception) = onFailure(e)
}

/** Stands in for GoogleApiAvailabilityLight's client version. */
object PlayServicesInfo {
    @JvmField
    val versionCode: Int = 12451000
}

/** Stands in for RootTelemetryConfiguration. */
class ConfigState(
    val version: Int,
    val batchPeriodMillis: Int,
    val maxMethodInvocationsInBatch: Int,
    val methodInvocationTelemetryEnabled: Boolean,
    val methodTimingTelemetryEnabled: Boolean,
)

/** Stands in for the phenotype flag state: the cache of flag values and its lock. */
object PhenotypeState {
    @JvmField
    var flagCache: FlagCache? = null

    @JvmField
    val lock = Any()
}

/** Stands in for the phenotype flag cache: flag values by name. */
class FlagCache {
    val values = ConcurrentHashMap<String, Any?>()
}
