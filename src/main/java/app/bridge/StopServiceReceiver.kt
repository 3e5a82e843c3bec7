/*
 * Broadcast receiver that stops the service it was built with whenever any broadcast reaches it.
 */
package app.bridge

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class StopServiceReceiver(private val service: Service) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        service.stopSelf()
    }
}
