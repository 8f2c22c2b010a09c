/*
 * Drives GooglePlaySDK through MainActivity against the in-memory billing store used in tests, and
 * checks the answers Unity would get. Each answer is read from the log under UnityPlayer.TAG,
 * where a Unity message shows as "object.method: text". The store is static, so setUp resets and
 * restocks it before each test builds its activity.
 */
package com.synetec.googleplay;

import static com.synetec.sdk.UnicSDK.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.VideosClient;
import com.synetec.googleplay.util.IabBroadcastReceiver;
import com.synetec.unityplugin.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlaySDKTest {
    /**
     * A full call message naming RecordingVideo; call() builds messages without a method name, for
     * MainActivity's direct entry points.
     */
    private static final String RECORD = "{\"name\":\"GooglePlay\",\"method\":\"RecordingVideo\",\"params\":\"\"}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The catalogue, owned purchases and paid flag are static, so purchases left by another
        // test would otherwise change these answers.
        BillingClient.reset();
        BillingClient.stock("gem", "$0.99", "Gem");
        BillingClient.stock("sword", "$4.99", "Sword");
        // The game object is set before the activity is built, so the init answer also reaches
        // Unity.
        MainActivity.setUnityGameObject("GameManager");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Checks the type and code of the last answer that reached Unity, and returns it. */
    private JSONObject answer(String type, int code) throws Exception {
        // sendResult posts through a Handler, so the answer shows in the log only after the main
        // looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        // Only the newest message is checked; earlier ones, such as the init answer, are ignored.
        String message = logs.get(logs.size() - 1).msg;
        String prefix = "GameManager.ReceiveAndroid2UnityMessage: ";
        assertTrue(message, message.startsWith(prefix));
        JSONObject answer = new JSONObject(message.substring(prefix.length()));
        // Type and code are compared as one string, so a failure shows both.
        assertEquals(type + " " + code, answer.getString("type") + " " + answer.getInt("code"));
        return answer;
    }

    /**
     * params is inserted without escaping, so it must not contain quotes.
     */
    private String call(String params) {
        return "{\"name\":\"GooglePlay\",\"params\":\"" + params + "\"}";
    }

    @Test
    public void queryInventoryAnswersTheKnownProducts() throws Exception {
        // Products follow the order of the requested SKUs and "absent" is dropped, so sword is at
        // index 1 of two.
        activity.onCallSDK("{\"name\":\"GooglePlay\",\"method\":\"onQueryInventory\",\"params\":\"gem,sword,absent\"}");
        JSONObject answer = answer(TYPE_QUERY, 0);
        JSONObject sword = answer.getJSONArray("data").getJSONObject(1);
        assertEquals(2, answer.getJSONArray("data").length());
        assertEquals("sword $4.99 Sword", sword.get("id") + " " + sword.get("price") + " " + sword.get("title"));

        // With only an unstocked SKU the list is empty, which the SDK answers as
        // NO_INVENTORY_LIST.
        activity.onQueryInventory(call("absent"));
        answer(TYPE_QUERY, NO_INVENTORY_LIST);
    }

    @Test
    public void paidPurchasesAreOwnedUntilConsumed() throws Exception {
        // Without this flag the store cancels every purchase flow.
        BillingClient.setPaid(true);
        activity.onPayment(call("gem"));
        assertEquals("gem", answer(TYPE_PAYMENT, 0).getJSONObject("data").getString("productId"));
        activity.onCheckInventory(call(""));
        assertEquals("gem", answer(TYPE_CHECK, 0).getJSONArray("data").getJSONObject(0).getString("productId"));

        activity.onConsumeInventory(call("gem"));
        answer(TYPE_CONSUME, 0);
        activity.onCheckInventory(call(""));
        assertEquals(0, answer(TYPE_CHECK, 0).getJSONArray("data").length());
        // The first consume removed gem, so nothing matches and NO_CONSUME_IAP comes back.
        activity.onConsumeInventory(call("gem"));
        answer(TYPE_CONSUME, NO_CONSUME_IAP);
    }

    @Test
    public void paymentFailuresAreCancelOrUiError() throws Exception {
        // The store is unpaid here and cancels, which maps to PAYMENT_CANCEL. "absent" is not
        // stocked, so the launch itself fails and maps to PAYMENT_UI_ERROR.
        activity.onPayment(call("gem"));
        answer(TYPE_PAYMENT, PAYMENT_CANCEL);
        activity.onPaymentSubscription(call("absent"));
        answer(TYPE_PAYMENT, PAYMENT_UI_ERROR);
    }

    @Test
    public void aPurchaseBroadcastRechecksInventoryUntilDestroyed() throws Exception {
        BillingClient.setPaid(true);
        // The sword subscription becomes owned, but the check queries INAPP only, so after the gem
        // purchase it lists exactly one item.
        activity.onPaymentSubscription(call("sword"));
        answer(TYPE_PAYMENT, 0);
        activity.onPayment(call("gem"));
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        assertEquals(1, answer(TYPE_CHECK, 0).getJSONArray("data").length());

        // Destroying the activity must reach onDestroy, which unregisters the receiver; otherwise
        // the receiver list would not be empty.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    /**
     * Starts the sign-in screen, then hands back a result for the exact intent it started,
     * together with the given code and data.
     */
    private void login(int resultCode, Intent data) {
        activity.onLogin(call(""));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void loginAnswersTheAccountAndRecordingNeedsIt() throws Exception {
        login(Activity.RESULT_OK, new Intent().putExtra("id", "1234").putExtra("displayName", "Ann"));
        assertEquals("{\"displayName\":\"Ann\",\"id\":\"1234\"}", answer(TYPE_LOGING, 0).getString("data"));
        activity.onCallSDK(RECORD);
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideosClient.ACTION_CAPTURE_OVERLAY, overlay.getAction());
        // The overlay result carries the overlay's request code, so no login answer follows and
        // the recording answer stays last.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        answer(TYPE_RECORDING_VIDEO, 0); // the overlay's result is no login answer

        activity.onLogout(call(""));
        answer(TYPE_LOGOUT, 0);
        activity.onCallSDK(RECORD);
        // Recording is expected to fail once logged out.
        answer(TYPE_RECORDING_VIDEO, RECORDING_VIDEO_EXCEPTION);
    }

    @Test
    public void aLoginWithoutAnAccountIsCancelled() throws Exception {
        // A cancelled result with no data is expected to map to LOGIN_CANCEL.
        login(Activity.RESULT_CANCELED, null);
        answer(TYPE_LOGING, LOGIN_CANCEL);
    }
}
