// Stand-in for Play Billing sku details (obfuscated names).
package com.android.billingclient.api;

public class i {
    private final String sku;
    private final long priceMicros;

    i(String sku, long priceMicros) {
        this.sku = sku;
        this.priceMicros = priceMicros;
    }

    /** getSku. */
    public String a() {
        return sku;
    }

    /** getPriceAmountMicros. */
    public long c() {
        return priceMicros;
    }
}
