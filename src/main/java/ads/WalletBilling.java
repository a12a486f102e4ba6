/*
 * Drives Play Billing for in-app products through static state shared by every caller. init builds
 * one BillingClient and connects, calling onReady when setup succeeds. queryProductDetails then
 * fills productDetailsList, and purchase looks up an ID there before launching the purchase flow.
 * Purchase updates and queryPurchases both lead to processPurchases, which reports each bought
 * item and consumes it at once, or reports it as pending. consume rebuilds a purchase from its
 * stored JSON and signature. release or a lost connection clears the state, so init has to run
 * again.
 */
package ads;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import app.core.AppUtil;

public abstract class WalletBilling {

    /**
     * These values are the first argument of onError and name the stage; for not-initialised or
     * not-ready errors the second argument carries the failing operation's type, e.g. onError(1,
     * 3, ...) for purchase, instead of a billing response code.
     */
    public static int TYPE_INIT = 1;//for init
    public static int TYPE_QUERY = 2;//for query
    public static int TYPE_PURCHASE = 3;//for purchase
    public static int TYPE_CONSUME = 4;//for consume

    //for Listener
    public static WalletListener listener;

    public static WalletListener getListener() {
        return listener;
    }

    public static WalletListener setListener(WalletListener listener) {
        WalletBilling.listener = listener;
        return listener;
    }

    public static Activity activity;
    public static BillingClient billingClient;
    /**
     * Holds ProductDetails objects; purchase can only find IDs loaded here by queryProductDetails,
     * and re-init, disconnect and release empty it.
     */
    public static final ArrayList productDetailsList = new ArrayList<>();

    public static ArrayList getProductDetailsList() {
        return productDetailsList;
    }

    /**
     * These setters return their argument and are used by the disconnect handler to null the
     * shared state.
     */
    public static BillingClient setBillingClient(BillingClient billingClient) {
        WalletBilling.billingClient = billingClient;
        return billingClient;
    }

    public static Activity setActivity(Activity activity) {
        WalletBilling.activity = activity;
        return activity;
    }

    /**
     * Purchase
     * @param productID     productID in GooglePlay
     * @param accountId     accountId of app
     * @param profileId     profileId of app
     */
    public static void purchase(String productID, String accountId, String profileId) {
        if (billingClient == null) {
            if (listener != null) listener.onError(TYPE_INIT, TYPE_PURCHASE, "GoogleWallet no init");
            return;
        }
        if (!billingClient.isReady()) {
            if (listener != null) {
                listener.onError(TYPE_INIT, TYPE_PURCHASE, "GoogleWallet no ready");
            }
            return;
        }
        // A linear search by product ID; the details must already be loaded, since nothing is
        // queried here.
        for (Object item : productDetailsList) {
            ProductDetails productDetails = (ProductDetails) item;
            String id = productDetails.getProductId();
            if (id.equals(productID)) {
                List productDetailsParamsList = new ArrayList();
                ProductDetailsParams.Builder pdp = ProductDetailsParams.newBuilder();
                pdp.setProductDetails(productDetails);
                productDetailsParamsList.add(pdp.build());
                // The account and profile IDs ride along with the purchase and come back through
                // getAccountIdentifiers in processPurchases and consume.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                int type = responseCode.getResponseCode();
                // Only a failed launch is reported here; the outcome of the purchase itself
                // arrives later in the PurchasesUpdatedListener set up by init.
                if (type != BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onError(TYPE_PURCHASE, responseCode.getResponseCode(), responseCode.getDebugMessage());
                    }
                }
                // Only the first matching entry is used.
                return;
            }
        }
        // Reached when no loaded product has this ID, giving onError(3, 0, "SKU no found").
        if (listener != null) {
            listener.onError(TYPE_PURCHASE, 0, "SKU no found");
        }
    }

    public static void handlePurchases(List purchases) {
        processPurchases(purchases);
    }

    /**
     * For Consume
     *
     * @param staleData_originalJSON    Original JSON string of purchase.
     * @param staleData_signature       Signature string of purchase.
     */
    public static void consume(String staleData_originalJSON, String staleData_signature) {
        // Unlike purchase and queryProductDetails, consume errors pass 0 as the second argument.
        if (billingClient == null) {
            if (listener != null) {
                listener.onError(TYPE_CONSUME, 0, "GoogleWallet no init");
            }
            return;
        }
        if (!billingClient.isReady()) {
            if (listener != null) {
                listener.onError(TYPE_CONSUME, 0, "GoogleWallet no ready");
            }
            return;
        }
        try {
            // The Purchase constructor parses the JSON and throws on malformed input; the catch
            // only prints it, so the listener hears nothing.
            final Purchase purchase = new Purchase(staleData_originalJSON, staleData_signature);
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The identifiers come from the rebuilt purchase and stay empty strings when
                    // it has none.
                    String accountId = "";
                    String profileId = "";
                    AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                    if (identifiers != null) {
                        accountId = identifiers.getObfuscatedAccountId();
                        profileId = identifiers.getObfuscatedProfileId();
                    }
                    if (getListener() != null) {
                        // onConsumed gets the raw response code whether or not consumption worked,
                        // unlike processPurchases, which splits success and error.
                        getListener().onConsumed(billingResult.getResponseCode(), purchase, accountId, profileId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Init
     *
     * @param activity  activity
     * @param listener  listener
     */
    public static void init(Activity activity, WalletListener listener) {
        WalletBilling.activity = activity;
        WalletBilling.listener = listener;
        // On a repeat init the existing client is reused, cached details are dropped and onReady
        // fires at once, so product details must be queried again.
        if (billingClient != null) {
            productDetailsList.clear();
            if (listener != null) listener.onReady();
            return;
        }
        // Pending purchases are enabled, which is what lets the PENDING branch in processPurchases
        // occur.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                        // An OK result with a null list skips this branch and reaches the last
                        // one, so it is reported through onError with the OK code.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                            handlePurchases(purchases);
                        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                            if (getListener() != null) getListener().onCancelled();
                        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // An already-owned item is only logged; queryPurchases returns owned
                            // items, and processPurchases then consumes them.
                            AppUtil.logDebug("ITEM_ALREADY_OWNED");
                        } else {
                            if (getListener() != null) {
                                getListener().onError(TYPE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // The listener is told before it is cleared; everything is then reset, so the next
                // init builds a new client.
                if (getListener() != null) {
                    getListener().onError(TYPE_INIT, 0, "Billing Service Disconnected");
                }
                getProductDetailsList().clear();
                setBillingClient(null);
                setActivity(null);
                setListener(null);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // onReady fires only when setup returns OK; any other code becomes an init-stage
                // error.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (getListener() != null) getListener().onReady();
                } else {
                    if (getListener() != null) {
                        getListener().onError(TYPE_INIT, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    public static void onQueryPurchasesResult(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            processPurchases(purchases);
        } else {
            if (listener != null) {
                listener.onError(TYPE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * The list is replaced rather than merged, and the listener receives this same shared
     * instance.
     */
    public static void onProductDetailsResult(BillingResult billingResult, List productDetails) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            productDetailsList.clear();
            productDetailsList.addAll(productDetails);
            if (listener != null) listener.onProductDetailsReceived(productDetailsList);
        } else {
            if (listener != null) {
                listener.onError(TYPE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    public static void processPurchases(List purchases) {
        // Each element is cast to Purchase, so the list must hold only Purchase objects.
        for (final Object item : purchases) {
            Purchase purchase = (Purchase) item;
            String accountId = "";
            String profileId = "";
            if (purchase.getAccountIdentifiers() != null) {
                accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
            // For a completed purchase, onPurchased fires first and onPurchaseConsumed follows
            // only after a successful consume.
            if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
                AppUtil.logDebug("---------------------------------------------------------------------------");
                AppUtil.logDebug(purchase.getOriginalJson());
                AppUtil.logDebug(purchase.getSignature());
                AppUtil.logDebug("---------------------------------------------------------------------------");
                if (listener != null) {
                    listener.onPurchased(purchase, accountId, profileId);
                }
                // Final copies are needed because the anonymous listener below cannot capture the
                // reassigned locals.
                final String finalAccountId = accountId;
                final String finalProfileId = profileId;
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Every completed purchase is consumed immediately, so all products are handled as
                // consumables; billingClient must still be set here.
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onPurchaseConsumed(purchase, finalAccountId, finalProfileId);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(TYPE_CONSUME, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            } else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
                // Pending purchases are reported but not consumed, and any other purchase state is
                // skipped.
                if (listener != null) listener.onPending(purchase, accountId, profileId);
            }
        }
    }

    /**
     * Every ID is queried as an INAPP product; the result arrives later in onProductDetailsResult.
     */
    public static void queryProductDetails(ArrayList skuList) {
        if (billingClient == null) {
            if (listener != null) {
                listener.onError(TYPE_INIT, TYPE_QUERY, "GoogleWallet no init");
            }
            return;
        }
        if (!billingClient.isReady()) {
            if (listener != null) {
                listener.onError(TYPE_INIT, TYPE_QUERY, "GoogleWallet no ready");
            }
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (Object x : skuList) {
            String sku = (String) x;
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(ProductType.INAPP)
                    .setProductId(sku)
                    .build());
        }
        QueryProductDetailsParams.Builder pd = QueryProductDetailsParams.newBuilder();
        pd.setProductList(productList);
        billingClient.queryProductDetailsAsync(pd.build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                        onProductDetailsResult(billingResult, productDetailsList);
                    }
                }
        );
    }

    /**
     * billingClient is used directly, so init must have finished connecting before this is called.
     */
    public static void queryPurchases() {
        QueryPurchasesParams.Builder qp = QueryPurchasesParams.newBuilder();
        qp.setProductType(ProductType.INAPP);
        billingClient.queryPurchasesAsync(qp.build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        onQueryPurchasesResult(billingResult, purchases);
                    }
                }
        );
    }

    public static abstract class WalletListener {
        public abstract void onConsumed(int responseCode, Purchase purchase, String accountId, String profileId);

        public abstract void onPurchaseConsumed(Purchase purchase, String accountId, String profileId);

        /**
         * i1 is the stage type and i2 is either a billing response code, 0, or the type of the
         * operation that could not run.
         */
        public abstract void onError(int i1, int i2, String message);

        public abstract void onCancelled();

        public abstract void onPending(Purchase purchase, String accountId, String profileId);

        public abstract void onPurchased(Purchase purchase, String accountId, String profileId);

        public abstract void onReady();

        public abstract void onProductDetailsReceived(ArrayList products);
    }

    /**
     * After release, init builds and connects a fresh client, since billingClient is null again.
     */
    public static void release() {
        productDetailsList.clear();
        WalletBilling.listener = null;
        WalletBilling.activity = null;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
