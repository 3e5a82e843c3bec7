/*
 * Lists the purchasable premium products, each with its store product id and product type. skuIds
 * gathers every id in declaration order into an unmodifiable list.
 */
package ee.alnevia.rallytripmeter.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum PremiumSku {
    PREMIUM_YEARLY_TRIAL("premium_yearly_trial", "subs");

    /**
     * Filled in the static block because an enum's constants are built before its other static
     * initializers run, so values() is ready there.
     */
    public static final List<String> skuIds;

    static {
        List<String> ids = new ArrayList<>();
        for (PremiumSku sku : values()) {
            ids.add(sku.skuId);
        }
        skuIds = Collections.unmodifiableList(ids);
    }

    public final String skuId;
    public final String skuType;

    PremiumSku(String skuId, String skuType) {
        this.skuId = skuId;
        this.skuType = skuType;
    }
}
