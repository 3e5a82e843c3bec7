/*
 * Holds copies of the owned sku set and of the billing detail list, each replaced whole by its
 * setter, and answers feature and lookup queries from them.
 */
package ee.alnevia.rallytripmeter.models;

import com.android.billingclient.api.i;

import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.enums.PaidFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Owned skus and their billing details. Premium opens every paid feature.
 */
public class PurchaseManager {
    private Set<String> ownedSkus = new HashSet<>();
    private List<i> skuDetails = new ArrayList<>();

    public void setOwnedSkus(Set<String> skus) {
        ownedSkus = new HashSet<>(skus);
    }

    public void setSkuDetails(List<i> details) {
        skuDetails = details != null ? new ArrayList<>(details) : new ArrayList<i>();
    }

    /**
     * True when any owned sku is in PremiumSku.skuIds; the feature argument does not change the
     * result.
     */
    public boolean hasPaidFeature(PaidFeature feature) {
        for (String sku : ownedSkus) {
            if (PremiumSku.skuIds.contains(sku)) {
                return true;
            }
        }
        return false;
    }

    public i getSkuDetailsById(String skuId) {
        for (i details : skuDetails) {
            // The first entry whose a() equals skuId wins; the result is null when no entry
            // matches.
            if (skuId.equals(details.a())) {
                return details;
            }
        }
        return null;
    }
}
