/*
 * Wraps a GoogleApiClient for one API and lets callers hold work until it connects.
 * runWhenConnected either runs a ClientCallback at once or queues it. onConnected drains the queue
 * with the client, and a failure drains it through onFailure. For a failure that has a resolution,
 * a dialog is shown: Fix sends the resolution with this object notified when it finishes, and
 * Later fails the queue. Callers must call connect() and disconnect() themselves, and the context
 * must be able to show an AlertDialog.
 */
package ee.alnevia.rallytripmeter.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Lighwight wrapper googleApi klientiga.
 */

public class GoogleApiManager implements PendingIntent.OnFinished
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener {

    /**
     * This object is passed to the builder as both the connection callbacks and the failure
     * listener, so its overrides receive the client's callbacks.
     */
    public GoogleApiManager(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(context).addApi(api)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private final GoogleApiClient apiClient;
    private Context context;
    /**
     * A first-in, first-out queue of callbacks waiting for a connection; each entry is removed
     * before it runs.
     */
    private Queue<ClientCallback> pendingCallbacks = new ArrayDeque<>();

    public void connect() {
        apiClient.connect();
    }

    public void disconnect() {
        apiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        if (result.hasResolution()) { //play services võib connecti taastada. Küsi loal kasutajalt.
            // The queue waits until the user picks a button. Dismissing the dialog another way,
            // such as with back, runs neither handler.
            new AlertDialog.Builder(context).setTitle(R.string.action_required)
                    .setMessage(R.string.google_play_services_resolution_dialog_text)
                    .setPositiveButton(R.string.fix, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PendingIntent resolutionPI = result.getResolution();
                                // This manager is passed as the OnFinished listener, so
                                // onSendFinished runs when the send completes.
                                resolutionPI.send(6, GoogleApiManager.this, null);
                            } catch (PendingIntent.CanceledException e) {
                                // A cancelled PendingIntent is only logged, and the queued
                                // callbacks stay queued.
                                AppLog.error(GoogleApiManager.class.getSimpleName(), "Failed to fix the problem", e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            runPendingFailed();
                        }
                    })
                    .show();
        } else {
            AppLog.error(GoogleApiManager.class.getSimpleName(), "Cannot connect to Google Play Services. ErrorMessage:" + result.getErrorMessage());
            runPendingFailed();
        }
    }

    /**
     * When the client is connected, the callback runs immediately. Otherwise callbacks queue in
     * order until the next connect or failure.
     */
    public void runWhenConnected(GoogleApiManager.ClientCallback callback) {
        if (apiClient.isConnected()) {
            // When connected, the callback runs synchronously on the caller's thread and is never
            // queued.
            callback.onConnected(apiClient);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void runPendingConnected() {
        // Drains in insertion order. A callback that calls runWhenConnected during the drain runs
        // at once, because the client is already connected.
        while (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.remove().onConnected(apiClient);
        }
    }

    private void runPendingFailed() {
        while (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.remove().onFailure();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppLog.debug(GoogleApiManager.class.getSimpleName(), "GoogleApiClient connected");
        runPendingConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only logged; queued callbacks wait for the next onConnected.
        AppLog.debug(GoogleApiManager.class.getSimpleName(), "GoogleApiClient suspended");
    }

    @Override
    public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
        // Any result code other than OK or CANCELED leaves the queue untouched. After a fix the
        // client connects again, and the queue runs once it is connected.
        if (resultCode == Activity.RESULT_OK) {
            connect();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            runPendingFailed();
        }
    }

    /**
     * Each queued entry receives at most one of these two calls, since it is removed from the
     * queue before either runs.
     */
    public interface ClientCallback {
        void onConnected(GoogleApiClient apiClient);

        void onFailure();
    }

    public class GoogleApiFailureException extends Exception {

    }
}
