/*
 * Contract that every pluggable SDK module implements so the host activity can treat all modules
 * alike. init hands a module the activity, a public key and a Handler for posting results back.
 * The methods that take a JSON string are the entry points the host calls by name, and the
 * lifecycle methods mirror the activity callbacks the host forwards to each loaded module. The
 * integer codes and TYPE strings are shared constants for error kinds and request kinds.
 */
package com.synetec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public interface UnicSDK {
    String TAG = "Unity";
    int CODE_NO_SERVICES = 1000;
    int NO_INVENTORY_LIST = 1001;// 没有商品数据
    int NO_CONSUME_IAP = 1002;// 没有消耗的商品
    int PAYMENT_UI_ERROR = 1003;// 支付时UI错误
    int LOGIN_ERROR = 1004;// 登录错误
    int PAYMENT_CANCEL = 1005; //支付取消
    int LOGIN_EXCEPTION = 9000; // 登录异常
    int UPLOAD_EXCEPTION = 9100; // 上传异常
    int LOGIN_CANCEL = 2000; // 取消登录
    int LOGIN_PERMISSION = 2001; // 权限错误
    // ====== Recording video ======
    int RECORDING_VIDEO_EXCEPTION = 10000; // 录屏异常

    String TYPE_LOGING = "login";
    String TYPE_CHECK = "checkInventory";
    String TYPE_QUERY = "queryInventory";
    String TYPE_PAYMENT = "payment";
    String TYPE_CONSUME = "consume";
    String TYPE_INITAIL = "initial";
    String TYPE_LOGOUT = "logout";
    String TYPE_ACCOUNT_CHECK = "accountCheck";

    String TYPE_LEADERBOARDS = "Leaderboards";
    String TYPE_ACHIEVEMENTS = "Achievements";

    String TYPE_RECORDING_VIDEO = "recordingVideo";

    /**
     * The Handler is how a module reports back: the host's handler relays a Message whose what is
     * 101 and whose obj is a String to Unity.
     */
    void init(Activity activity, String publicKey, Handler mHandler);

    void onLogin(String paramJson);

    void onCheckInventory(String paramJson);

    void onQueryInventory(String paramJson);

    void onPayment(String paramJson);

    void onPaymentSubscription(String paramJson);

    void onConsumeInventory(String paramJson);

    void onLogout(String paramJson);

    void onActivityResult(int requestCode, int responseCode, Intent intent);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    void onRequestPermissionsResult(int requestCode, String permissions[],
                                    int[] grantResults);

    void RecordingVideo(String paramJson);
}
