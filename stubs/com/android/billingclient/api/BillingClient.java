// Stand-in for Google Play Billing 1.2 (com.android.billingclient.api.BillingClient). It answers
// unpaid: a billing flow ends cancelled; only a test's completePurchaseForTest makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The int response codes of Play Billing 1.x. */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    private static BillingClient lastBuilt;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            lastBuilt = client;
            return client;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Every sku asked for is on sale. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /** The user never pays here: the listener hears USER_CANCELED (DEVELOPER_ERROR without a sku). */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int response = params.skuDetails == null ? BillingResponse.DEVELOPER_ERROR : BillingResponse.USER_CANCELED;
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(response, null);
            }
        });
        return response == BillingResponse.USER_CANCELED ? BillingResponse.OK : response;
    }

    /**
     * FOR TESTS ONLY, called by no app code: completes a purchase of {@code sku} as if the user paid,
     * telling the PurchasesUpdatedListener of the BillingClient built last (OK and one Purchase),
     * posted to the main looper like every other billing answer.
     */
    public static void completePurchaseForTest(String sku) {
        final BillingClient client = lastBuilt;
        if (client == null) {
            throw new IllegalStateException("No BillingClient has been built");
        }
        final Purchase purchase = new Purchase();
        client.post(new Runnable() {
            @Override
            public void run() {
                client.purchasesListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
