// Stand-in for Play Billing (1.x API): one in-memory store, which
// answers at once and unpaid. Its catalogue and owned purchases start empty; stock fills the
// catalogue, and only a test's own setPaid(true) lets a purchase flow pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;
    private static int orders;

    public static void stock(String sku, String price, String title) {
        catalogue.put(sku, new SkuDetails(sku, price, title));
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        paid = false;
    }

    private PurchasesUpdatedListener listener;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /**
     * Calls onBillingSetupFinished with OK before returning, unlike Play Billing, which reports
     * setup later on the main thread.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * Does nothing, whereas Play Billing closes its service connection here.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku)) {
                list.add(catalogue.get(sku));
            }
        }
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, list);
    }

    /**
     * Opens no purchase screen and calls onPurchasesUpdated before returning; Play Billing shows
     * its own UI and reports the outcome later.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!catalogue.containsKey(params.sku)) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        if (!paid) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
        Purchase purchase = new Purchase(params.sku, params.type, "order-" + ++orders);
        owned.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : owned) {
            if (purchase.type.equals(SkuType.INAPP) && purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
