// Stand-in for Play Billing flow parameters (obfuscated names).
package com.android.billingclient.api;

public class e {
    final String skuType;
    final String sku;

    private e(String skuType, String sku) {
        this.skuType = skuType;
        this.sku = sku;
    }

    /** newBuilder. */
    public static a_2 h() {
        return new a_2();
    }

    public static class a_2 {
        private String skuType;
        private String sku;

        /** setType. */
        public a_2 b(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /** setSku. */
        public a_2 a(String sku) {
            this.sku = sku;
            return this;
        }

        /** build. */
        public e a() {
            return new e(skuType, sku);
        }
    }
}
