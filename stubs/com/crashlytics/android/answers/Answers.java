// Stand-in for Fabric Answers: events go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    /**
     * Works without any Fabric setup, unlike Answers, which gets its kit from Fabric.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", String.valueOf(event));
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i("Answers", String.valueOf(event));
    }

    public void logInvite(InviteEvent event) {
        Log.i("Answers", String.valueOf(event));
    }
}
