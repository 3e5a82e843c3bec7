/*
 * Flutter plugin entry point that binds the background service connection when attached to the
 * engine, creates the call handler from it, and keeps that handler's activity in step with
 * activity attach, detach and reattach events.
 */
package app.bridge

import ee.alnevia.rallytripmeter.plugin.BackgroundManagerPlugin
import ee.alnevia.rallytripmeter.plugin.BackgroundServiceConnection
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginBridge : FlutterPlugin, ActivityAware {

    lateinit var callHandler: BackgroundManagerPlugin
    private val connectionHandler: BackgroundServiceConnection = BackgroundServiceConnection()

    /**
     * callHandler is lateinit, so this relies on onAttachedToEngine having run first; otherwise
     * reading it throws.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        callHandler.setActivity(binding.activity)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        connectionHandler.bind(binding)

        callHandler =
            BackgroundManagerPlugin(binding, connectionHandler)
    }

    override fun onDetachedFromActivity() {
        callHandler.setActivity(null)
    }

    /**
     * The activity is cleared during a configuration change and set again on reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        callHandler.setActivity(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        connectionHandler.unbind(binding)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        callHandler.setActivity(binding.activity)
    }
}
