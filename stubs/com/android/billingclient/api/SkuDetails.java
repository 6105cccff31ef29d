// Stand-in for Google Play Billing 1.x's com.android.billingclient.api.SkuDetails: a product on
// sale; the app only hands it back in BillingFlowParams.
package com.android.billingclient.api;

public class SkuDetails {

    SkuDetails() {
    }
}
