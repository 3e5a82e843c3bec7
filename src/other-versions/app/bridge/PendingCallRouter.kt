/*
 * Registers with the connection handler on construction, then receives onConnected and
 * onDisconnected. Each handle call queues its request and tries to drain the queues, so requests
 * answer at once while a binder is set and wait otherwise.
 */
package app.bridge

import ee.alnevia.rallytripmeter.plugin.BackgroundServiceConnection
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Queues put and get calls until a binder is connected, then runs them against its store.
class PendingCallRouter(connectionHandler: BackgroundServiceConnection) : BinderListener {
    private var binder: OdometerBinder? = null

    init {
        connectionHandler.addConnection(this)
    }

    private val pendingPuts = mutableListOf<Pair<MethodCall, MethodChannel.Result>>()
    private val pendingGets = mutableListOf<Pair<MethodCall, MethodChannel.Result>>()

    private fun flushPending() {
        binder?.let {
            // Puts run before gets, so a get queued beside a put for the same key reads the new
            // value.
            pendingPuts.forEach { call ->
                it.store[call.first.argument<String>("key")!!] = call.first.argument<Any?>("object")
                call.second.success(null)
            }
            pendingPuts.clear()
            pendingGets.forEach { call ->
                call.second.success(it.store[call.first.argument<String>("key")!!])
            }
            pendingGets.clear()
        }
    }

    override fun onDisconnected() {
        // Once cleared, new requests stay queued until the next onConnected.
        binder = null
    }

    override fun onConnected(binder: OdometerBinder) {
        this.binder = binder
        flushPending()
    }

    fun handleGet(call: MethodCall, result: MethodChannel.Result) {
        pendingGets.add(Pair(call, result))
        flushPending()
    }

    fun handlePut(call: MethodCall, result: MethodChannel.Result) {
        pendingPuts.add(Pair(call, result))
        flushPending()
    }
}
