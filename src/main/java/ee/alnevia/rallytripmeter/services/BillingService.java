/*
 * Holds a billing client for the life of the service, pushes purchase and SKU data into
 * AppManagers and logs analytics for checkouts and purchases. onCreate builds billingClient and
 * passes this service to it. When a(int) receives code 0, it reads current subscriptions and
 * requests SKU details. Purchase results reach a(int, List): on code 0 it posts a
 * PremiumPurchasedEvent and logs analytics when crashlytics is enabled, and then every code goes
 * to handlePurchases. Activities bind to get a BillingServiceBinder and call launchBillingFlow
 * with a PremiumSku.
 */
package ee.alnevia.rallytripmeter.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.RallyTripmeter;
import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.events.PremiumPurchasedEvent;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.models.PurchaseManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BillingService extends Service implements d, h {

    /**
     * Supplies the item name and the price lookup for every purchase event logged in a(int, List).
     */
    private static final PremiumSku defaultSku = PremiumSku.PREMIUM_YEARLY_TRIAL;

    private b billingClient;
    /**
     * Set only at the end of onCreate; it appears in the onDestroy error log to show whether
     * onCreate had finished.
     */
    private boolean clientCreated;

    public static Intent createIntent(Context context) {
        return new Intent(context, BillingService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billingClient = b.a((Context) this).a(this).a();
        billingClient.a((d) this);
        clientCreated = true;
    }

    @Override
    public void onDestroy() {
        // An IllegalArgumentException from billingClient.b() is logged rather than rethrown, so
        // super.onDestroy() still runs.
        try {
            billingClient.b();
        } catch (IllegalArgumentException e) {
            AppLog.error(BillingService.class, "Could not end service with billingClient at onDestroy, onCreateCalled: " + clientCreated, e);
        }
        super.onDestroy();
    }

    @Override
    public void a(int responseCode, List<g> purchases) {
        // Only code 0 posts the event and logs analytics; every code, including 0, is then passed
        // on to handlePurchases.
        if (responseCode == 0) {
            EventBus.getDefault().post(new PremiumPurchasedEvent());

            if (RallyTripmeter.crashlyticsEnabled) {
                // Any analytics error is caught so that handlePurchases still runs. This includes
                // a null SKU details lookup, and Currency.getInstance throwing for a default
                // locale that has no country.
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("on_new_purchase", null);
                    PurchaseManager purchaseManager = AppManagers.getInstance().getPurchaseManager();
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putCurrency(Currency.getInstance(Locale.getDefault()))
                                    .putItemName(defaultSku.skuId)
                                    .putItemPrice(new BigDecimal(purchaseManager.getSkuDetailsById(defaultSku.skuId).c() / 1E06F))
                    );
                } catch (Exception e) {
                    AppLog.error(BillingService.BillingServiceBinder.class, "Failed to log event", e);
                }
            }
        }
        handlePurchases(responseCode, purchases);
    }

    private void handlePurchases(int responseCode, List<g> allPurchases) {
        // Code 0 replaces the purchased set with exactly the SKUs in the list, so an empty list
        // clears it. Code 1, the user cancelling, is ignored, and any other code is logged.
        switch (responseCode) {
            case 0:
                AppManagers.getInstance().setPurchasedSkus(toSkuSet(allPurchases));
                break;
            case 1:
                break;
            default:
                AppLog.error(BillingService.class.getSimpleName(), "BillingResponse: " + responseCode);
        }
    }

    @Override
    public void a(int responseCode) {
        // Code 0 starts both queries. queryPurchases handles its result in line here, while
        // querySkuDetails stores its details later, from its callback.
        if (responseCode == 0) {
            queryPurchases();
            querySkuDetails();
        } else if (responseCode == 1) {
            // The user canceled.
        } else {
            AppLog.error(BillingService.class.getSimpleName(), "BillingSetup resultcode: " + responseCode);
        }
    }

    @Override
    public void a() {
    }

    private void querySkuDetails() {
        // Copies every id in PremiumSku.skuIds and requests all of them as type "subs" in one
        // request.
        List<String> skuList = new ArrayList<>(PremiumSku.skuIds);
        j params = j.c().a(skuList).a("subs").a();
        billingClient.a(params, new k() {
            @Override
            public void a(int responseCode, List<i> skuDetailsList) {
                if (responseCode == 0) {
                    AppManagers.getInstance().setSkuDetails(skuDetailsList);
                } else if (responseCode != 2) {
                    AppLog.error(BillingService.class, "Failed to query Sku Details. ResponseCode: " + responseCode);
                }
            }
        });
    }

    private void queryPurchases() {
        // Both checks must pass. If either fails, nothing is read and the purchased set keeps its
        // previous value.
        boolean subscriptionsReady = billingClient.a() && billingClient.a("subscriptions") == 0;
        if (subscriptionsReady) {
            g.a_2 result = billingClient.b("subs");
            // The result's code and list go through the same handlePurchases path as purchase
            // results in a(int, List).
            handlePurchases(result.a(), result.b());
        }
    }
    
    /**
     * Duplicate ids collapse into one entry, and an empty list gives an empty set.
     */
    private static Set<String> toSkuSet(List<g>purchases) {
        Set<String> skuSet = new HashSet<>();
        for(g purchase : purchases) {
            skuSet.add(purchase.a());
        }
        return skuSet;
    }

    public class BillingServiceBinder extends Binder {

        private BillingServiceBinder() {
        }

        /**
         * Builds the parameters from the SKU's type and id and starts the flow on the given
         * activity. The analytics that follow do not look at the outcome of billingClient.a.
         */
        public void launchBillingFlow(Activity activity, PremiumSku sku) {
            e params = e.h()
                    .b(sku.skuType)
                    .a(sku.skuId)
                    .a();
            billingClient.a(activity, params);
            if (RallyTripmeter.crashlyticsEnabled) {
                try {
                    FirebaseAnalytics.getInstance(activity).logEvent("billing_flow", null);
                    PremiumSku selectedSubscription = sku;
                    i skuDetails = AppManagers.getInstance().getPurchaseManager().getSkuDetailsById(selectedSubscription.skuId);
                    // Without cached details for the SKU, an empty checkout event is still logged,
                    // so the count of started checkouts stays complete.
                    if (skuDetails != null) {
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                                .putCustomAttribute("SKU", selectedSubscription.skuId)
                                .putItemCount(1)
                                .putCurrency(Currency.getInstance(Locale.getDefault()))
                                .putTotalPrice(new BigDecimal(skuDetails.c() / 1E06F))
                        );
                    } else {
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
                    }
                } catch (Exception e) {
                    AppLog.error(BillingService.BillingServiceBinder.class, "Failed to log event", e);
                }
            }
        }
    }
}
