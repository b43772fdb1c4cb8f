package unnamed

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device can reach the network; while [NotReady] no API request is sent.
 */
sealed class SessionState {
    object Connected : SessionState()

    object NotReady : SessionState()
}

/**
 * Reads the device's connectivity from the Android connectivity service.
 */
class NetworkMonitor(context: Context) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    @Suppress("DEPRECATION")
    fun currentState(): SessionState =
        if (connectivity?.activeNetworkInfo?.isConnected == true) SessionState.Connected else SessionState.NotReady
}
