/*
 * Robolectric shadow of BillingClient.Builder: setListener keeps the purchases listener, and build
 * returns an UnpaidClient wired to it. Every answer is posted to the main looper, so callbacks
 * never arrive inside the call that asked for them, and a test sees them only after the main
 * looper runs. Only subscription SKUs whose last dot-separated part is a key of PLANS are
 * described, and the client methods outside the answered set throw.
 */
package me.veldabex.boatpilot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Google Play's billing service can't run on this host: the billing library's client built here
 * answers as Google Play does for a user who has not paid. The connection is set up, the
 * subscriptions asked for get this stand-in's own titles, prices and periods, there are no
 * purchases, and a purchase flow ends with the user cancelling it.
 */
@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder {
    /** The stand-in's subscriptions, by the last part of the SKU asked for: period and price in micros. */
    private static final Map<String, Object[]> PLANS = Map.of(
            "weekly", new Object[]{"P1W", 1_990_000L},
            "monthly", new Object[]{"P1M", 5_990_000L},
            "halfyear", new Object[]{"P6M", 24_990_000L},
            "year", new Object[]{"P1Y", 39_990_000L});

    /**
     * Robolectric injects the builder being shadowed; returning it from setListener keeps chained
     * builder calls working.
     */
    @RealObject
    private BillingClient.Builder builder;
    /**
     * Null until setListener is called, and build passes whatever is held then, so setListener
     * must come first for launchBillingFlow to have a listener.
     */
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        return new UnpaidClient(listener);
    }

    /**
     * Only the response code is set on each result.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static class UnpaidClient extends BillingClient {
        /**
         * Posting through this handler defers every callback until the main looper runs.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;

        UnpaidClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Setup always succeeds, and the disconnect callback is never called.
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
            // A request for any SKU type other than subscriptions gets OK with an empty list.
            List<SkuDetails> details = new ArrayList<>();
            // only subscriptions are offered
            for (String sku : SkuType.SUBS.equals(params.getSkuType()) ? params.getSkusList() : List.<String>of()) {
                // The key is the text after the last dot, or the whole SKU when it has none, since
                // lastIndexOf then returns -1; "x.y.monthly" gives "monthly".
                String name = sku.substring(sku.lastIndexOf('.') + 1);
                Object[] plan = PLANS.get(name);
                // SKUs without a plan are left out of the answer rather than failing it.
                if (plan == null) continue;
                long micros = (Long) plan[1];
                try {
                    // The price text divides micros by a million to two decimals in US format, so
                    // 5_990_000 gives "€5.99", while price_amount_micros keeps the exact long.
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.SUBS)
                            .put("title", "Gateway " + name)
                            .put("price", String.format(Locale.US, "€%.2f", micros / 1e6))
                            .put("price_amount_micros", micros).put("price_currency_code", "EUR")
                            .put("subscriptionPeriod", plan[0]).toString()));
                } catch (JSONException e) {
                    // Rethrown unchecked because the overridden method declares no checked
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }
            // The list is complete before posting and may be empty; the listener always receives
            // it with OK.
            main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // Answers at once, always OK with an empty list, so the app finds no owned purchases
            // of any type.
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>());
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The outcome of the flow reaches the builder's listener: USER_CANCELED with a null
            // purchase list. The OK returned here only says the flow was launched.
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        // The app calls none of these.
        @Override
        public boolean isReady() {
            // Throwing turns any call the client doesn't answer into a test failure instead of a
            // quiet default value.
            throw new UnsupportedOperationException();
        }

        @Override
        public int getConnectionState() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void endConnection() {
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener confirmationListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
            throw new UnsupportedOperationException();
        }
    }
}
