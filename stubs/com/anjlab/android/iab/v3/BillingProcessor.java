/*
 * Stand-in for the anjlab in-app billing v3 client (com.anjlab.android.iab.v3.BillingProcessor):
 * no machine here has the Play Store. Only the members ProductManager calls. It reports itself
 * initialized, lists the products of catalogue.txt beside it and answers unpaid: nothing is owned,
 * and purchase/subscribe end in the handler's error path (3, billing unavailable). Only a test's
 * own call to setOwnedForTest marks a product owned.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ignores the context and license key it is given, whereas the real anjlab client binds to the
 * Google Play billing service and uses the key to check purchase signatures.
 */
public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final String TYPE_INAPP = "inapp";
    private static final String TYPE_SUBS = "subs";
    private static final int BILLING_UNAVAILABLE = 3;

    /** What the store holds as owned; only setOwnedForTest changes it. */
    private static final Set<String> storeOwned = Collections.synchronizedSet(new HashSet<String>());

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, SkuDetails> listings = new HashMap<>();
    private final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean initialized = false;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        readCatalogue();
        // Connected later on the main thread, as the real client's service binding is: the caller
        // has its processor in hand before the handler hears of it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /** For tests only: marks a product owned (or not) in the store. */
    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) storeOwned.add(productId);
        else storeOwned.remove(productId);
    }

    private void readCatalogue() {
        // One product a line: type|productId|title|description|price; '#' starts a comment.
        try {
            InputStream in = BillingProcessor.class.getResourceAsStream("catalogue.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length != 5) continue;
                    types.put(f[1].trim(), f[0].trim());
                    listings.put(f[1].trim(), new SkuDetails(f[2].trim(), f[3].trim(), f[4].trim()));
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("BillingProcessor", "no catalogue", e);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        if (!initialized) return false;
        // Copies the static set that only setOwnedForTest and consumePurchase change, where the
        // real client asks Google Play for the owned purchases.
        synchronized (storeOwned) {
            owned.clear();
            owned.addAll(storeOwned);
        }
        return true;
    }

    public boolean purchase(Activity activity, String productId) {
        return startFlow(productId, TYPE_INAPP);
    }

    public boolean subscribe(Activity activity, String productId) {
        return startFlow(productId, TYPE_SUBS);
    }

    private boolean startFlow(String productId, String type) {
        if (!initialized || !type.equals(types.get(productId))) return false;
        // No store to pay in: the flow ends unpaid.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingError(BILLING_UNAVAILABLE, null);
            }
        });
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This stand-in never starts a purchase activity, so no result is its own.
        return false;
    }

    public boolean consumePurchase(String productId) {
        if (!isPurchased(productId)) return false;
        owned.remove(productId);
        storeOwned.remove(productId);
        return true;
    }

    public boolean isPurchased(String productId) {
        return TYPE_INAPP.equals(types.get(productId)) && owned.contains(productId);
    }

    public boolean isSubscribed(String productId) {
        return TYPE_SUBS.equals(types.get(productId)) && owned.contains(productId);
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return isPurchased(productId) ? new TransactionDetails(productId) : null;
    }

    /** A transaction is valid while the store still records its product as owned. */
    public boolean isValid(TransactionDetails details) {
        // The real client checks the purchase signature against the license key, but this stub
        // checks only the static owned set, so details for a consumed product stop being valid.
        return details != null && storeOwned.contains(details.productId);
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return TYPE_INAPP.equals(types.get(productId)) ? listings.get(productId) : null;
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return TYPE_SUBS.equals(types.get(productId)) ? listings.get(productId) : null;
    }
}
