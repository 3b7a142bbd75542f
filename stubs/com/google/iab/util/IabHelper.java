/*
 * All instances share static maps and flags, and nothing binds to the Play billing service as the
 * real helper's startSetup does.
 */
package com.google.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play in-app billing's IabHelper, which needs Play on the device: setup
 * succeeds and the catalogue is empty, so it answers unpaid. Only a test's own calls (offer, own,
 * approvePurchases, failSetup) put products or purchases in it. A purchase flow starts the
 * purchase screen for a result, and that result, handed to handleActivityResult, ends it:
 * bought only when a test approved purchases, cancelled otherwise.
 */
public class IabHelper {

    public static final String ACTION_PURCHASE = "com.google.iab.util.PURCHASE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Map<String, SkuDetails> offered = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static boolean purchasesApproved = false;
    private static boolean setupFails = false;

    private int pendingRequestCode = -1;
    private String pendingSku;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * Ignores both arguments, whereas the real helper keeps the key to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public static synchronized void offer(SkuDetails product) {
        offered.put(product.getSku(), product);
    }

    public static synchronized void own(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    public static synchronized void approvePurchases(boolean approved) {
        purchasesApproved = approved;
    }

    public static synchronized void failSetup(boolean fails) {
        setupFails = fails;
    }

    public static synchronized void reset() {
        offered.clear();
        owned.clear();
        purchasesApproved = false;
        setupFails = false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(setupFails
                ? new IabResult(3)
                : new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /**
     * Reads nothing from data and checks no signature, unlike the real helper, which takes the
     * purchase and its signature from that intent.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode) {
            return false;
        }
        pendingRequestCode = -1;
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (owned.containsKey(pendingSku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
            } else if (purchasesApproved && resultCode == Activity.RESULT_OK) {
                purchase = new Purchase(pendingSku, System.currentTimeMillis());
                owned.put(pendingSku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK);
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED);
            }
        }
        pendingListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : owned.values()) {
                inventory.addPurchase(purchase);
            }
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    if (offered.containsKey(sku)) {
                        inventory.addSkuDetails(offered.get(sku));
                    }
                }
            }
        }
        return inventory;
    }
}
