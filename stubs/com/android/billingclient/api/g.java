// Stand-in for a Play Billing purchase (obfuscated names); g.a_2 is a purchases query result.
package com.android.billingclient.api;

import java.util.List;

public class g {
    private final String sku;

    g(String sku) {
        this.sku = sku;
    }

    /** getSku. */
    public String a() {
        return sku;
    }

    public static class a_2 {
        private final int responseCode;
        private final List<g> purchases;

        a_2(int responseCode, List<g> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        /** getResponseCode. */
        public int a() {
            return responseCode;
        }

        /** getPurchasesList. */
        public List<g> b() {
            return purchases;
        }
    }
}
