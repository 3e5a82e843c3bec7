// Stand-in for the Play Billing purchases-updated listener (obfuscated names).
package com.android.billingclient.api;

import java.util.List;

public interface h {

    void a(int responseCode, List<g> purchases);
}
