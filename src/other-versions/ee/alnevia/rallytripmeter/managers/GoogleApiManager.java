package ee.alnevia.rallytripmeter.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.d;
import com.google.android.gms.common.b_2;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Lighwight wrapper googleApi klientiga.
 */

public class GoogleApiManager implements PendingIntent.OnFinished
        , d.b
        , d.c {

    /**
     * This object is passed to the builder once as d.b and once as d.c, so its a(...) overrides
     * receive the client's callbacks.
     */
    public GoogleApiManager(Context context, a_2<Object> api) {
        this.context = context;
        apiClient = new d.a_2(context).a((a_2) api)
                .a((d.b) this)
                .a((d.c) this)
                .b();
    }

    private final d apiClient;
    private Context context;
    private Queue<ClientCallback> pendingCallbacks = new ArrayDeque<>();

    public void connect() {
        apiClient.e();
    }

    public void disconnect() {
        apiClient.g();
    }

    @Override
    public void a(final b_2 result) {
        if (result.a()) { //play services võib connecti taastada. Küsi loal kasutajalt.
            new android.support.v7.app.d.a_2(context).a(R.string.action_required)
                    .b(R.string.google_play_services_resolution_dialog_text)
                    .a(R.string.fix, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PendingIntent resolutionPI = result.d();
                                // Passing this object as OnFinished routes the outcome to
                                // onSendFinished.
                                resolutionPI.send(6, GoogleApiManager.this, null);
                            } catch (PendingIntent.CanceledException e) {
                                AppLog.error(GoogleApiManager.class.getSimpleName(), "Failed to fix the problem", e);
                            }
                        }
                    })
                    .b(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing "later" fails every queued callback instead of leaving them
                            // waiting.
                            dialog.cancel();
                            runPendingFailed();
                        }
                    })
                    .show();
        } else {
            AppLog.error(GoogleApiManager.class.getSimpleName(), "Cannot connect to Google Play Services. ErrorMessage:" + result.e());
            runPendingFailed();
        }
    }

    /**
     * When apiClient.j() is true, the callback runs immediately. Otherwise callbacks queue in
     * order until the next connect or failure.
     */
    public void runWhenConnected(GoogleApiManager.ClientCallback callback) {
        if (apiClient.j()) {
            callback.onConnected(apiClient);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Each callback is removed before it runs, so it runs at most once. Callbacks added during the
     * loop also run.
     */
    private void runPendingConnected() {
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
    public void a(Bundle bundle) {
        AppLog.debug(GoogleApiManager.class.getSimpleName(), "GoogleApiClient connected");
        runPendingConnected();
    }

    @Override
    public void a(int i) {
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

    public interface ClientCallback {
        void onConnected(d apiClient);

        void onFailure();
    }

    public class GoogleApiFailureException extends Exception {

    }
}
