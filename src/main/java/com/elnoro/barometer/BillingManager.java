/*
 * Connects to Play Billing as soon as it is built. Once setup succeeds, it asks for the details of
 * the single remove_ads in-app product and for purchases the account already owns. The details
 * reach the listener through onItemsAvailable, and the caller can pass one to purchaseItem to open
 * the store's purchase screen. An owned purchase found at startup and a new one arriving in
 * onPurchasesUpdated both pass the same isRemoveAds test and are acknowledged; the first is
 * reported as restored, the second as succeeded.
 */
package com.elnoro.barometer;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Play Billing for the app's one product, the removal of ads: lists it, reports an owned one as
 * restored, and runs its purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Used both to request the product's details and to recognise its purchases.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";

    public interface BillingManagerListener {
        void onItemsAvailable(List<SkuDetails> list);

        void onPurchaseSucceed(Purchase purchase);

        void onPurchaseRestored();
    }

    private final Activity activity;
    private final BillingManagerListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registers this object as the purchases listener, so results of the billing flow arrive
        // in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup neither query runs, so the listener hears nothing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                queryItems();
                queryOwnedPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryItems() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(REMOVE_ADS_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                listener.onItemsAvailable(list);
            }
        });
    }

    private void queryOwnedPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            // Stops at the first matching purchase, so onPurchaseRestored is called at most once
            // per query.
            for (Purchase purchase : purchases) {
                if (isRemoveAds(purchase)) {
                    acknowledge(purchase);
                    listener.onPurchaseRestored();
                    return;
                }
            }
        });
    }

    public void purchaseItem(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows (non-OK codes) and a null list end here without any callback.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            if (isRemoveAds(purchase)) {
                acknowledge(purchase);
                listener.onPurchaseSucceed(purchase);
            }
        }
    }

    private static boolean isRemoveAds(Purchase purchase) {
        // Pending purchases are not in the PURCHASED state, so this call neither acknowledges nor
        // reports them.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(REMOVE_ADS_SKU);
    }

    // Unacknowledged purchases are refunded by the store.
    private void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged()) return;
        // The result is ignored. A purchase whose acknowledgement fails stays unacknowledged, and
        // the next owned-purchases query acknowledges it again.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> { });
    }
}
