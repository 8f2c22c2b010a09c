/*
 * Connects a host game, through a Handler, to Play Billing, Google sign-in and the Play Games
 * capture overlay, and answers its requests with JSON messages built by sendResult. The host gets
 * results only from these messages, since every method here returns void. init must run first: it
 * stores the activity and handler, creates the billing and sign-in clients the other methods use,
 * and registers the broadcast receiver that onDestroy removes. A purchase runs from launchPurchase
 * to the billing library's onPurchasesUpdated callback, and a sign-in runs from onLogin to
 * onActivityResult, so those answers come only once the library or the activity calls back.
 */
package com.synetec.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.synetec.googleplay.util.IabBroadcastReceiver;
import com.synetec.sdk.UnicSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play for Unity: billing, sign-in and video recording. Every answer is one mHandler
 * message, what 101, whose obj is the JSON text {"type": TYPE_*, "code": 0 or an error code,
 * "data": what the call produced}.
 */
public class GooglePlaySDK implements UnicSDK, PurchasesUpdatedListener,
        IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Request code for the sign-in screen, which onActivityResult uses to pick out the sign-in
     * result from all others.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the capture overlay; because it differs from RC_SIGN_IN, onActivityResult
     * drops the overlay's result.
     */
    private static final int RC_VIDEO_OVERLAY = 9002;

    /**
     * These fields stay null until init sets them, so calling any other method before init throws
     * NullPointerException.
     */
    private Activity activity;
    private Handler mHandler;
    private BillingClient billingClient;
    private IabBroadcastReceiver broadcastReceiver;
    private GoogleSignInClient signInClient;

    /**
     * mHandler is stored before startConnection because the state listener may call sendResult
     * straight away. The billing client in the tests answers during startConnection itself, so
     * without this order the init answer would fail.
     */
    @Override
    public void init(Activity activity, String publicKey, Handler mHandler) {
        this.activity = activity;
        this.mHandler = mHandler;
        signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only BillingResponse.OK gives code 0; any other setup response gives
                // CODE_NO_SERVICES, and in both cases data is empty.
                sendResult(TYPE_INITAIL, responseCode == BillingResponse.OK ? 0 : CODE_NO_SERVICES, "");
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnection is only logged: no answer goes to the host and this code does
                // not reconnect.
                Log.e(TAG, "billing service disconnected");
            }
        });
        broadcastReceiver = new IabBroadcastReceiver(this);
        activity.registerReceiver(broadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));
    }

    /**
     * A String in data stays a JSON string, while a JSONArray or JSONObject is nested as
     * structure. If put throws, the stack trace is printed and the message still goes out with
     * whatever fields were already set.
     */
    private void sendResult(String type, int code, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("code", code);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandler.obtainMessage(101, result.toString()).sendToTarget();
    }

    /**
     * Gives the purchase's own JSON from the store, with keys such as productId as the tests read
     * them. If that text does not parse, an empty object is returned so the answer is still sent.
     */
    private JSONObject toJson(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * A purchase broadcast from outside the app triggers a full recheck, so the host gets a fresh
     * TYPE_CHECK answer listing what it owns.
     */
    @Override
    public void receivedBroadcast() {
        onCheckInventory("");
    }

    @Override
    public void onLogin(String paramJson) {
        // paramJson is ignored. The answer arrives only through onActivityResult, so the activity
        // must forward its results to this object.
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onCheckInventory(String paramJson) {
        // queryPurchases answers synchronously and only for INAPP, so owned subscriptions never
        // appear in the check answer.
        Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
        JSONArray owned = new JSONArray();
        // A null list gives an empty array, and the code depends only on the response code.
        if (result.getPurchasesList() != null) {
            for (Purchase purchase : result.getPurchasesList()) {
                owned.put(toJson(purchase));
            }
        }
        sendResult(TYPE_CHECK, result.getResponseCode() == BillingResponse.OK ? 0 : CODE_NO_SERVICES, owned);
    }

    @Override
    public void onQueryInventory(String paramJson) {
        // paramJson is a comma-separated SKU list, not JSON. For example "gem,sword,absent"
        // becomes three SKUs. Spaces are not trimmed, so "gem, sword" asks for " sword".
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(paramJson.split(","))).setType(SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Unknown SKUs are dropped from the list. Only a non-OK code, a null list, or a
                // list left empty makes NO_INVENTORY_LIST; for example, querying just "absent"
                // gives that code.
                if (responseCode != BillingResponse.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    sendResult(TYPE_QUERY, NO_INVENTORY_LIST, "");
                    return;
                }
                JSONArray products = new JSONArray();
                for (SkuDetails details : skuDetailsList) {
                    // Each product is sent as an object with string fields id, price and title, in
                    // the order the store returned them.
                    Map<String, String> product = new HashMap<String, String>();
                    product.put("id", details.getSku());
                    product.put("price", details.getPrice());
                    product.put("title", details.getTitle());
                    products.put(new JSONObject(product));
                }
                sendResult(TYPE_QUERY, 0, products);
            }
        });
    }

    @Override
    public void onPayment(String paramJson) {
        // The whole parameter string is used as the SKU.
        launchPurchase(paramJson, SkuType.INAPP);
    }

    @Override
    public void onPaymentSubscription(String paramJson) {
        launchPurchase(paramJson, SkuType.SUBS);
    }

    /**
     * Only a flow that fails to launch is answered here, with the SKU as data. A launched flow is
     * answered later by onPurchasesUpdated.
     */
    private void launchPurchase(String sku, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        if (responseCode != BillingResponse.OK) {
            sendResult(TYPE_PAYMENT, PAYMENT_UI_ERROR, sku);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Each purchase gets its own message, so a callback carrying two purchases sends two
        // TYPE_PAYMENT answers.
        if (responseCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                sendResult(TYPE_PAYMENT, 0, toJson(purchase));
            }
        } else {
            // USER_CANCELED maps to PAYMENT_CANCEL. Every other case maps to PAYMENT_UI_ERROR with
            // empty data, including OK with a null purchase list.
            sendResult(TYPE_PAYMENT, responseCode == BillingResponse.USER_CANCELED ? PAYMENT_CANCEL : PAYMENT_UI_ERROR, "");
        }
    }

    @Override
    public void onConsumeInventory(final String paramJson) {
        // Only owned INAPP purchases are searched, and the SKU must equal paramJson exactly.
        List<Purchase> owned = billingClient.queryPurchases(SkuType.INAPP).getPurchasesList();
        if (owned != null) {
            for (final Purchase purchase : owned) {
                if (purchase.getSku().equals(paramJson)) {
                    // Only the first matching purchase is consumed. The return ends the method, so
                    // the single answer comes from the listener and the fallback answer below is
                    // skipped.
                    billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            if (responseCode == BillingResponse.OK) {
                                // The answer carries the purchase as it was before consumption,
                                // since it was captured from the owned list.
                                sendResult(TYPE_CONSUME, 0, toJson(purchase));
                            } else {
                                sendResult(TYPE_CONSUME, NO_CONSUME_IAP, paramJson);
                            }
                        }
                    });
                    return;
                }
            }
        }
        // This is reached when nothing owned matches, or when the owned list is null; the SKU
        // comes back as data.
        sendResult(TYPE_CONSUME, NO_CONSUME_IAP, paramJson);
    }

    @Override
    public void onLogout(String paramJson) {
        // The answer is sent on the activity once signOut completes, with code 0 whatever the
        // task's outcome.
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                sendResult(TYPE_LOGOUT, 0, "");
            }
        });
    }

    @Override
    public void RecordingVideo(String paramJson) {
        // The capture client is built from the last signed-in account. The overlay intent arrives
        // through a Task whose failure surfaces as the ApiException below.
        Games.getVideosClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).getCaptureOverlayIntent()
                .addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        try {
                            // Code 0 is sent as soon as the overlay starts, not when it closes.
                            // The overlay's own result carries RC_VIDEO_OVERLAY, which
                            // onActivityResult drops.
                            activity.startActivityForResult(task.getResult(ApiException.class), RC_VIDEO_OVERLAY);
                            sendResult(TYPE_RECORDING_VIDEO, 0, "");
                        } catch (ApiException e) {
                            Log.e(TAG, "recording video failed: " + e.getMessage());
                            sendResult(TYPE_RECORDING_VIDEO, RECORDING_VIDEO_EXCEPTION, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Only the sign-in screen's result is taken; MainActivity hands every result to every SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in failed. A SIGN_IN_CANCELLED status gives
            // LOGIN_CANCEL and any other status gives LOGIN_ERROR; either way the exception
            // message is sent as data.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
            Map<String, String> data = new HashMap<String, String>();
            // On success, data is an object holding the account's id and displayName.
            data.put("id", account.getId());
            data.put("displayName", account.getDisplayName());
            sendResult(TYPE_LOGING, 0, new JSONObject(data));
        } catch (ApiException e) {
            Log.e(TAG, "login failed: " + e.getMessage());
            sendResult(TYPE_LOGING, e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    ? LOGIN_CANCEL : LOGIN_ERROR, e.getMessage());
        }
    }

    /**
     * The lifecycle hooks from here down take no action, except onDestroy.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // This undoes init's registration. unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered, so onDestroy must follow init exactly once.
        activity.unregisterReceiver(broadcastReceiver);
        billingClient.endConnection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
