// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): there is no
// store here. Setup succeeds, every product asked for has details with a made-up price, and a
// purchase flow is cancelled by the user, unless a test has called setPaidForTest(true), in
// which case the flow buys the first product. Bought, unconsumed purchases are kept for the
// process (like the store's account) until consumed. Results reach listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingClient {
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final AtomicInteger ORDER_SEQUENCE = new AtomicInteger();
    private static volatile boolean paidForTest;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: true makes the next purchase flows succeed instead of being cancelled. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ended = false;
        post(() -> {
            if (ended) {
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    /**
     * Answers OK even before startConnection or after endConnection, unlike Play Billing, which
     * reports SERVICE_DISCONNECTED when not connected; launchBillingFlow ignores readiness the
     * same way.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        int position = 0;
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, String.format(Locale.US, "US$%d.99", position)));
            position++;
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product given");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!paidForTest) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "purchase cancelled (stand-in store)"), null));
            return result(BillingResponseCode.OK, "");
        }
        synchronized (OWNED) {
            for (Purchase owned : OWNED) {
                if (owned.getSkus().contains(productId)) {
                    post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null));
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", ORDER_SEQUENCE.incrementAndGet()));
            json.put("packageName", activity != null ? activity.getPackageName() : context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            if (params.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            }
            json.put("quantity", 1);
            json.put("acknowledged", false);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (OWNED) {
                owned.addAll(OWNED);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        synchronized (OWNED) {
            OWNED.removeIf(p -> p.getPurchaseToken().equals(token));
        }
        // OK is reported even when the token matched no owned purchase, unlike Play Billing, which
        // answers with an error for a purchase it doesn't know.
        post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing in this stub, which never creates pending purchases, unlike Play Billing,
         * where this records that the app can handle them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check that a listener was set, unlike Play Billing, whose build throws
         * IllegalArgumentException without one; here a null listener fails only when
         * launchBillingFlow posts its result.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
