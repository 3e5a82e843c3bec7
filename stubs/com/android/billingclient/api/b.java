// Stand-in for the Play Billing client (obfuscated names as BillingService calls them). No store
// here: it answers unpaid; only a test's own grantPurchase call makes a sku owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class b {
    private static final Set<b> liveClients = new LinkedHashSet<>();
    private static final Set<String> ownedSkus = new LinkedHashSet<>();
    private static String lastLaunchedSku;

    private final h listener;
    private boolean ready;

    private b(h listener) {
        this.listener = listener;
    }

    /** Builder. */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** startConnection: answers OK on the main looper. */
    public void a(final d stateListener) {
        synchronized (b.class) {
            liveClients.add(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.a(0);
            }
        });
    }

    /** endConnection. */
    public void b() {
        ready = false;
        synchronized (b.class) {
            liveClients.remove(this);
        }
    }

    /** isReady. */
    public boolean a() {
        return ready;
    }

    /** isFeatureSupported. */
    public int a(String feature) {
        return 0;
    }

    /** queryPurchases. */
    public g.a_2 b(String skuType) {
        return new g.a_2(0, purchases());
    }

    /** querySkuDetailsAsync: no store, so no details. */
    public void a(j params, final k detailsListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                detailsListener.a(0, new ArrayList<i>());
            }
        });
    }

    /** launchBillingFlow: records the sku and buys nothing. */
    public int a(Activity activity, e params) {
        synchronized (b.class) {
            lastLaunchedSku = params.sku;
        }
        return 0;
    }

    /** Test-only: owns the sku and tells every live client's listener. */
    public static void grantPurchase(String skuId) {
        List<b> clients;
        synchronized (b.class) {
            ownedSkus.add(skuId);
            clients = new ArrayList<>(liveClients);
        }
        for (b client : clients) {
            client.listener.a(0, purchases());
        }
    }

    /** Test-only: the sku of the last launched billing flow. */
    public static synchronized String lastLaunchedSku() {
        return lastLaunchedSku;
    }

    /** Test-only: forgets owned skus, the last flow and the live clients. */
    public static synchronized void reset() {
        ownedSkus.clear();
        liveClients.clear();
        lastLaunchedSku = null;
    }

    private static synchronized List<g> purchases() {
        List<g> purchases = new ArrayList<>();
        for (String sku : ownedSkus) {
            purchases.add(new g(sku));
        }
        return purchases;
    }

    public static class a_2 {
        private h listener;

        /** setListener. */
        public a_2 a(h listener) {
            this.listener = listener;
            return this;
        }

        /** build. */
        public b a() {
            return new b(listener);
        }
    }
}
