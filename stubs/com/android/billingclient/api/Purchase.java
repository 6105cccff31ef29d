// Stand-in for Google Play Billing 1.x's com.android.billingclient.api.Purchase: the app only
// counts the purchases it is told of.
package com.android.billingclient.api;

public class Purchase {

    Purchase() {
    }
}
