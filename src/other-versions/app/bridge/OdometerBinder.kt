package app.bridge

import android.os.Binder
import unnamed.OdoProvider

/**
 * Binder handed out by the service; callers reach shared values through store.
 */
class OdometerBinder(private val odoProvider: OdoProvider) : Binder() {
    // Values stored and read by the plugin, keyed by the call's "key" argument.
    val store: MutableMap<Any, Any?> = mutableMapOf()
}
