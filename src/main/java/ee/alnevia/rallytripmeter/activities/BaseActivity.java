package ee.alnevia.rallytripmeter.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.services.BillingService;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers the activity on the EventBus while started, and keeps BillingService bound from
 * onCreate to onDestroy so the upgrade dialog can launch the billing flow.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BillingService.BillingServiceBinder billingBinder;

    // Its own connection, so subclasses can implement ServiceConnection for other services.
    private final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingBinder = (BillingService.BillingServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(BillingService.createIntent(this), billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unbindService(billingConnection);
        super.onDestroy();
    }

    public void launchBillingFlow(PremiumSku sku) {
        if (billingBinder != null) {
            billingBinder.launchBillingFlow(this, sku);
        }
    }
}
