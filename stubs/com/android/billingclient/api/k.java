// Stand-in for the Play Billing sku-details listener (obfuscated names).
package com.android.billingclient.api;

import java.util.List;

public interface k {

    void a(int responseCode, List<i> skuDetailsList);
}
