/*
 * Manages a Play Billing client for four subscription plans. It connects lazily, loads their
 * SkuDetails into hmSkuDetails, queries owned subscriptions and writes the latest expiry time into
 * preferences under BoatgodPurchase.SUBSCRIPTION_TILL. init should finish its SKU step before
 * makePurchase or expiry calculation is used. makePurchase only accepts ids already in the map,
 * and expiry needs each SKU's subscription period. initResult is given the "sku_list" and
 * "purchases" outcomes, and its handler logs them and posts InappSetupFinishedEvent on the bus.
 * Purchase results come back through onPurchasesUpdated, which hands them to the single callback
 * saved by the latest makePurchase.
 */
package me.veldabex.boatpilot.inapp;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.helpers.CombinedResult;
import me.veldabex.boatpilot.core.helpers.InappSetupFinishedEvent;
import me.veldabex.boatpilot.screens.boadgodpurchase.BoatgodPurchase;

/**
 * Registered as the listener of every client built in checkClient, so all billing-flow updates
 * arrive in onPurchasesUpdated.
 */
@SuppressWarnings("unused") public class InappManager implements PurchasesUpdatedListener {
    /**
     * Holds a client only after its setup reported OK, and is cleared on disconnect, so the next
     * checkClient builds and connects a fresh one.
     */
    private BillingClient currentClient = null;

    /**
     * The key names must match the ones passed to submitResult in init.
     */
    private final CombinedResult initResult = new CombinedResult(new String[] { "sku_list", "purchases" }, result -> {
        Log.d("inapp", "InappManager initialized: all positive = " + result.isAllPositive() + ", all negative = " + result.isAllNegative());
        Boatpilot.applicationComponent().bus().post(new InappSetupFinishedEvent());
    });

    public boolean isInitialized() {
        return initResult.isCompleted();
    }

    /**
     * If the client cannot connect, the callback gets null and neither key is submitted, so
     * isInitialized keeps returning false. getSkuList calls checkClient again, and by then
     * currentClient is set, so it reuses the same client.
     */
    public void init(Context context) {
        checkClient(context, client -> {
            if (client != null) {
                getSkuList(context, skuDetailsList -> {
                    // Cleared before refilling so SKUs missing from the new answer are dropped; a
                    // null list leaves the map empty.
                    hmSkuDetails.clear();
                    if (skuDetailsList != null) {
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            hmSkuDetails.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                    printSkuDetails();
                    // An empty but non-null list still counts as a positive result.
                    initResult.submitResult("sku_list", skuDetailsList != null);

                    // This runs inside the SKU callback so hmSkuDetails is filled before
                    // updateSubscriptionCondition looks up subscription periods.
                    Purchase.PurchasesResult purchases = client.queryPurchases(BillingClient.SkuType.SUBS);
                    boolean allpos = purchases.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK;
                    initResult.submitResult("purchases", allpos);
                    if (allpos) {
                        // On a non-OK response the stored expiry is left untouched.
                        updateSubscriptionCondition(purchases.getPurchasesList());
                    }
                });
            }
        });
    }

    /**
     * The plan ids are compile-time String constants, so using them before their declaration
     * further down is fine.
     */
    private static final List<String> SKUS = Arrays.asList(InappManager.PLAN_WEEK, InappManager.PLAN_MONTH, InappManager.PLAN_HALF_YEAR, InappManager.PLAN_YEAR);

    /**
     * An existing client is handed over at once, on the caller's thread. Otherwise a new one is
     * built and the callback runs later from onBillingSetupFinished, with the client on OK or null
     * on any other code.
     */
    private void checkClient(Context context, CheckCallback callback) {
        try {
            if (currentClient == null) {
                final BillingClient newClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
                newClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.d("inapp", "onBillingSetupFinished.billingResult = " + billingResult.getResponseCode() + " / " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The client is cached only on OK, so a failed setup is retried on the
                            // next call.
                            currentClient = newClient;
                            try {
                                // Exceptions thrown by the callback are logged here and do not
                                // reach the billing library.
                                callback.onChecked(newClient);
                            } catch (Exception ex) {
                                Log.d("inapp", "checkClient.onBillingSetupFinished", ex);
                            }
                        } else {
                            try {
                                callback.onChecked(null);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        // Dropping the reference forces a reconnect on the next checkClient.
                        currentClient = null;
                    }
                });
            } else {
                // Exceptions from this synchronous call end up in the outer catch and are only
                // logged.
                callback.onChecked(currentClient);
            }
        } catch (Exception ex) {
            Log.d("inapp", "checkClient", ex);
        }
    }

    /**
     * Only one pending purchase callback is kept; a second makePurchase replaces the first.
     */
    private PurchaseCallback lastPurchaseCallback = null;

    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("inapp", "onPurchasesUpdated code " + billingResult.getResponseCode() + " / " + billingResult.getDebugMessage() + ", list = " + purchases);
        boolean isOk = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        // A non-OK code, for example a cancelled flow, reports failure without changing the stored
        // expiry.
        if (isOk) updateSubscriptionCondition(purchases);
        try {
            // The field is null when an update arrives without a preceding makePurchase; the
            // resulting exception is swallowed.
            lastPurchaseCallback.onPurchase(isOk);
        } catch (Exception ignore) {
        }
        // Cleared so each purchase notifies its caller once.
        lastPurchaseCallback = null;
    }

    /**
     * Computes the latest end time over all purchases: purchase time plus the period of the
     * purchase's first SKU. For example, a weekly plan bought at T gives T + 604,800,000 ms. The
     * largest result wins.
     */
    private void updateSubscriptionCondition(List<Purchase> purchases) {
        long till = 0;
        if (purchases != null) {
            for (final Purchase purchase : purchases) {
                Log.d("inapp","Purchase: " + purchase.toString());
                // A purchase counts only when it is in the PURCHASED state and its first SKU was
                // loaded into hmSkuDetails; pending purchases and unknown SKUs are skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && hmSkuDetails.containsKey(purchase.getSkus().get(0))) {
                    final SkuDetails skuDetails = hmSkuDetails.get(purchase.getSkus().get(0));
                    try {
                        // With an unrecognised period the default of 0 is added, so newTill is
                        // just the purchase time.
                        long newTill = purchase.getPurchaseTime() + getIntervalISO8601(skuDetails.getSubscriptionPeriod(), 0);
                        if (newTill > till) till = newTill;
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // Written even when till is 0, so a list with no qualifying purchase stores 0.
        Boatpilot.applicationComponent().preferences().edit().putLong(BoatgodPurchase.SUBSCRIPTION_TILL, till).apply();
    }

    public interface PurchaseCallback {
        void onPurchase(boolean isOk);
    }

    /**
     * The callback gets null when no client is available or the query throws. On a non-OK response
     * it gets whatever list the library passes, since the response code is only logged.
     */
    public void getSkuList(Context context, SkuDetailsCallback callback) {
        checkClient(context, client -> {
            if (client != null) {
                try {
                    client.querySkuDetailsAsync(
                        SkuDetailsParams.newBuilder()
                        .setSkusList(SKUS)
                        .setType(BillingClient.SkuType.SUBS)
                        .build(),
                        (billingResult, skuDetailsList) -> {
                            Log.d("inapp", "querySkuDetailsAsync.billingResult = " + billingResult.getResponseCode() + " / " + billingResult.getDebugMessage());
                            // The response code is not checked here; only the list is passed on.
                            skuDetailsListCallback(callback, skuDetailsList);
                        }
                    );
                } catch (Exception ex) {
                    Log.d("inapp", "getSkuList", ex);
                    skuDetailsListCallback(callback, null);
                }
            } else {
                skuDetailsListCallback(callback, null);
            }
        });
    }

    /**
     * Wraps the callback so its exceptions are logged rather than thrown back into billing code.
     */
    private void skuDetailsListCallback(SkuDetailsCallback callback, List<SkuDetails> skuDetailsList) {
        try {
            callback.onSkuDetails(skuDetailsList);
        } catch (Exception ex) {
            Log.d("inapp", "skuDetailsListCallback", ex);
        }
    }

    public void printSkuDetails() {
        Log.d("inapp","SKU Details List:");
        for (final Map.Entry<String, SkuDetails> item : hmSkuDetails.entrySet()) {
            final SkuDetails skuDetails = item.getValue();
            Log.d("inapp","Item: " + skuDetails);
        }
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(List<SkuDetails> skuDetailsList);
    }

    /**
     * Starts the billing flow for a SKU loaded by init. The outcome arrives later through
     * onPurchasesUpdated, not from this method.
     */
    public void makePurchase(Context context, String skuId, PurchaseCallback callback) {
        if (hmSkuDetails.containsKey(skuId)) {
            final SkuDetails skuDetails = hmSkuDetails.get(skuId);
            checkClient(context, client -> {
                // The callback is stored before launching so onPurchasesUpdated can find it.
                lastPurchaseCallback = callback;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
                // Throws ClassCastException unless context is a FragmentActivity.
                client.launchBillingFlow((FragmentActivity)context, flowParams);
            });
        } else {
            try {
                // A SKU not in hmSkuDetails reports failure at once, which is what happens when
                // init has not loaded details yet.
                callback.onPurchase(false);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Keyed by SKU id. Filled in init and read by makePurchase and updateSubscriptionCondition.
     */
    private final HashMap<String, SkuDetails> hmSkuDetails = new HashMap<>();

    /**
     * Receives null when the billing connection could not be set up.
     */
    interface CheckCallback {
        void onChecked(BillingClient client);
    }

    public static final String PLAN_WEEK        = "me.boatpilot.subs.weekly";
    public static final String PLAN_MONTH       = "me.boatpilot.subs.monthly";
    public static final String PLAN_HALF_YEAR   = "me.boatpilot.subs.halfyear";
    public static final String PLAN_YEAR        = "me.boatpilot.subs.year";

    // THIS IS FOR DEV
    private static final String MINIMAL_DEV_PLAN  = "me.boatpilot.devminimal";

    /**
     * Lowercase ISO 8601 period codes, matched by index to msecIntervals.
     */
    private final List<String> iso8601intervals = Arrays.asList("p1w", "p1m", "p3m", "p6m", "p1y");
    /**
     * 86,400,000 ms, which still fits in int arithmetic before widening to long.
     */
    final long DAY = 1000 * 60 * 60 * 24;
    /**
     * Months and years are approximated from 365 days. Month is 2,628,000,000 ms, quarter
     * 7,884,000,000, half year 15,768,000,000 and week 604,800,000; the products are computed in
     * long because DAY is long.
     */
    final List<Long> msecIntervals = Arrays.asList(DAY*7, DAY*365/12, DAY*365/4, DAY*365/2, DAY*365);

    /**
     * Matching ignores case, so "P1M" becomes "p1m", index 1, giving 2,628,000,000 ms. A null or
     * unlisted value such as "P2W" returns defaultInterval.
     */
    private long getIntervalISO8601(String value, long defaultInterval) {
        if (value == null) return defaultInterval;
        int idx = iso8601intervals.indexOf(value.toLowerCase());
        // The bounds check means an index past the end of msecIntervals falls back to the default
        // instead of throwing.
        if ((idx >= 0) && (idx < msecIntervals.size())) {
            return msecIntervals.get(idx);
        }
        return defaultInterval;
    }
}
