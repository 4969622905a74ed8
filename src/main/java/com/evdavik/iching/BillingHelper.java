/*
 * Wraps the Play Billing client to learn whether the one-time product named by R.string.fullId is
 * owned, and to buy it. Purchase updates, purchase queries and failed setups end in setFull or
 * notifyCurrentState, which both update MyLab's flag and call the single listener. setFull also
 * stores the flag in the billing preferences, and notifyCurrentState falls back to that stored
 * value. queryPurchases and launchPurchaseFlow need a ready client and start a connection instead
 * when there is none, and a successful connection runs queryPurchases.
 */
package com.evdavik.iching;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

public class BillingHelper {

    /**
     * Gets the resulting full-version state; only one listener is held, and setListener replaces
     * it.
     */
    public interface BillingHelperListener {
        void onBillingChanged(boolean isFullVersion);
    }

    private static final String TAG = "BillingHelper";
    /**
     * ActivityStart reads this same file and key at startup.
     */
    private static final String PREFS = "billing";
    private static final String PREF_FULL = "full_version_active";

    private final Context context;
    private final BillingClient billingClient;
    /**
     * True while a connection attempt is running, so repeated calls don't start a second one;
     * cleared when setup finishes or the service disconnects.
     */
    private boolean connecting;

    private BillingHelperListener listener;

    public BillingHelper(Context context) {
        // The application context is kept, so the helper does not hold an activity alive.
        this.context = context.getApplicationContext();

        // Receives results of launched purchase flows; a cancel or an error leaves the stored flag
        // alone and only announces it again.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases, false);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyCurrentState();
            } else {
                Log.e(TAG, "Purchase error: " + billingResult.getDebugMessage());
                notifyCurrentState();
            }
        };

        // Pending one-time purchases are accepted here, and handlePurchases counts them only once
        // they reach PURCHASED.
        billingClient = BillingClient.newBuilder(this.context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * A ready client skips straight to the purchase query; otherwise one connection attempt runs,
     * and its success also leads to queryPurchases.
     */
    public void startConnection() {
        if (billingClient.isReady()) {
            queryPurchases();
            return;
        }

        if (connecting) {
            return;
        }

        connecting = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                    notifyCurrentState();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
            }
        });
    }

    /**
     * Lists owned in-app purchases; a failed answer keeps the stored flag rather than clearing it.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            startConnection();
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases, true);
            } else {
                Log.e(TAG, "Query purchases error: " + billingResult.getDebugMessage());
                notifyCurrentState();
            }
        });
    }

    /**
     * Looks up productId and, if it has a one-time offer, opens the Play purchase screen over
     * activity; the result arrives later in purchasesUpdatedListener. With no ready client it only
     * starts connecting and launches nothing, and failures here are logged without calling the
     * listener.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        if (!billingClient.isReady()) {
            startConnection();
            return;
        }

        QueryProductDetailsParams.Product product =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && !productDetailsResult.getProductDetailsList().isEmpty()) {
                // Only one product was requested, so the first entry is that product.
                ProductDetails productDetails = productDetailsResult.getProductDetailsList().get(0);

                ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                        productDetails.getOneTimePurchaseOfferDetails();

                if (offerDetails == null) {
                    Log.e(TAG, "No purchase offer available");
                    return;
                }

                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerDetails.getOfferToken())
                                .build();

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .build();

                BillingResult flowResult = billingClient.launchBillingFlow(activity, flowParams);

                if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Billing flow error: " + flowResult.getDebugMessage());
                }
            } else {
                Log.e(TAG, "Product error: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The first purchase that holds the fullId product in PURCHASED state grants the full version
     * and ends the scan; PENDING or other products never match.
     */
    private void handlePurchases(List<Purchase> purchases, boolean isFromQuery) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(context.getString(R.string.fullId))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }

                setFull(true);
                return;
            }
        }

        // A query returns everything owned, so a miss there clears the flag; an update may hold
        // only other or pending purchases, so it keeps the stored state.
        if (isFromQuery) {
            setFull(false);
        } else {
            notifyCurrentState();
        }
    }

    /**
     * Play refunds purchases that are never acknowledged; the full version is granted without
     * waiting for this result, and a failure is only logged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Acknowledge error: " + billingResult.getDebugMessage());
            }
        });
    }

    private void setFull(boolean isFull) {
        // apply writes the flag to disk asynchronously, while MyLab and the listener get the new
        // value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_FULL, isFull)
                .apply();

        MyLab.get(context).setFullVersion(isFull);

        if (listener != null) {
            listener.onBillingChanged(isFull);
        }
    }

    private void notifyCurrentState() {
        // Defaults to false when nothing was stored yet.
        boolean isFull = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(PREF_FULL, false);

        MyLab.get(context).setFullVersion(isFull);

        if (listener != null) {
            listener.onBillingChanged(isFull);
        }
    }

    public void setListener(BillingHelperListener listener) {
        this.listener = listener;
    }
}
