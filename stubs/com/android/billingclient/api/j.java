// Stand-in for Play Billing sku-details query parameters (obfuscated names).
package com.android.billingclient.api;

import java.util.List;

public class j {
    final List<String> skus;
    final String skuType;

    private j(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    /** newBuilder. */
    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus;
        private String skuType;

        /** setSkusList. */
        public a_2 a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** setType. */
        public a_2 a(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /** build. */
        public j a() {
            return new j(skus, skuType);
        }
    }
}
