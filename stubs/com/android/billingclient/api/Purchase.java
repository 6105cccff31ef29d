// Stand-in for Google Play Billing 1.x's com.android.billingclient.api.Purchase.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
