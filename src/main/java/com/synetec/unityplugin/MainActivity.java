/*
 * Unity host activity that loads pluggable SDK modules and passes calls between the game and them.
 * onCreate reads the asset file appConfig, creates by reflection each class named under an SDK_
 * key, initializes it with this activity and mHandler, and stores it in SDKMAP. Calls from the
 * game, through onCallSDK and the onLogin-style wrappers, parse a JSON message and invoke a
 * one-String method on the named module by reflection, while activity lifecycle callbacks are
 * forwarded to every loaded module. Results go back to the game through sendUnityMessage, which
 * drops everything until setUnityGameObject has supplied a game object name.
 */
package com.synetec.unityplugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.synetec.sdk.UnicSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity
        extends UnityPlayerActivity {
    /**
     * Static so the static sendUnityMessage can reach it; while it is null or empty, every message
     * to Unity is dropped and only an error is logged.
     */
    private static String UnityGameObject;
    private String base64EncodedPublicKey = "";
    /**
     * Intent extra key that onResume looks for.
     */
    private String RESUME_DATA = "resumeData";

    /**
     * Maps module name to module instance. It is null until onCreate assigns it, and the
     * forwarding methods below read it after that.
     */
    Map<String, UnicSDK> SDKMAP = null;


    // 是否安装了某应用
    public boolean isAppInstalled(String uri) {
        PackageManager pm = this.getApplicationContext().getPackageManager();
        boolean installed = false;
        try {
            // Only a thrown NameNotFoundException signals that the package is absent; flags 0
            // requests no extra information.
            pm.getApplicationInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars and lays the content out behind them; the IMMERSIVE
        // flag lets the bars reappear after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        SDKMAP = new HashMap<String, UnicSDK>();

        // 读取配置
        Properties props = new Properties();
        // try-with-resources closes the asset stream. If appConfig is missing, or any module fails
        // to load, the exception skips the rest of the loop, so later keys are not loaded while
        // modules already stored stay in SDKMAP.
        try (InputStream in = getAssets().open("appConfig")) {
            props.load(in);
            for (String key : props.stringPropertyNames()) {
                if (!key.startsWith("SDK_")) {
                    continue;
                }
                String sdkClassStr = props.getProperty(key, "").trim();
                // Example: a key SDK_PAY_GOOGLE splits into SDK, PAY and GOOGLE, so the module is
                // stored as GOOGLE. Two keys that end in the same part overwrite each other in
                // SDKMAP.
                final String [] keyParts = key.split("_");
                final String sdkName = keyParts[keyParts.length - 1];
                Log.d(UnicSDK.TAG, "+--------------> SDK: " + sdkName + " -> " + sdkClassStr);
                // newInstance needs an accessible no-argument constructor, and the cast throws
                // ClassCastException, caught by the last catch, if the class does not implement
                // UnicSDK.
                UnicSDK unicSDK = (UnicSDK) Class.forName(sdkClassStr).newInstance();
                unicSDK.init(this, base64EncodedPublicKey, mHandler);
                SDKMAP.put(sdkName, unicSDK);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created during construction, so messages are handled on the main thread. Only what 101 is
     * acted on; any other value is logged and ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(UnicSDK.TAG, "+--------------> handleMessage: " + msg.obj);
            switch (msg.what) {
                case 101: // UnitySendMessage
                    // obj must be a String, or the cast throws.
                    doUnitySendMessage((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void doUnitySendMessage(String message) {
        // Every relayed module message reaches the same Unity method on the configured game
        // object.
        MainActivity.sendUnityMessage("ReceiveAndroid2UnityMessage", message);
    }


    public static void setUnityGameObject(String gameObject) {
        UnityGameObject = gameObject;
    }

    public static void sendUnityMessage(String methodFunc, String paramObject) {
        if (UnityGameObject == null || UnityGameObject.equals("")) {
            Log.e(UnicSDK.TAG, "Can not send message to unity, because the UnityGameObject not set.");
        } else {
            UnityPlayer.UnitySendMessage(UnityGameObject, methodFunc, paramObject);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(UnicSDK.TAG, "+--------------> onActivityResult MainActivity");
        // Unlike the other forwarding methods, this one does not call super. Every module receives
        // every result, whatever the request code.
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onRestart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onNewIntent in this class does not call setIntent, so this keeps reading the launching
        // intent, and its resumeData extra is sent again on every resume.
        Intent is = getIntent();
        if (is != null) {
            Bundle data = is.getExtras();
            if (data != null && data.containsKey(RESUME_DATA)) {
                MainActivity.sendUnityMessage("ReceiveAndroid2UnityResumeMessage", data.getString(RESUME_DATA));
            }
        }

        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onDestroy();
        }
    }

    //-------    Android权限 start     -------
    public void requestPermission(String permission) {
        int hasPermission = ContextCompat.checkSelfPermission(this, permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {

            // When the system asks for a rationale, no request is made and Unity is told at once
            // that the permission is denied, which is -1.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                MainActivity.sendUnityMessage("ReceiveAndroid2UnityPermissionMessage", permission + ":" + PackageManager.PERMISSION_DENIED);
            } else {
                // 9999 is the request code that onRequestPermissionsResult filters on; the user's
                // answer arrives there later.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 9999);
            }
        } else {
            // The message is the permission name, a colon and the status, e.g.
            // android.permission.CAMERA:0 when granted.
            MainActivity.sendUnityMessage("ReceiveAndroid2UnityPermissionMessage", permission + ":" + PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public int hasGrantedPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission);
    }

    /**
     * Opens the system details screen for this app's own package.
     */
    public void startAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(UnicSDK.TAG, "onRequestPermissionsResult   requestCode:" + requestCode);
        // Only results for requestPermission's code are handled, and only the first entry, since
        // that method asks for one permission at a time. These results are not forwarded to the
        // modules.
        if (requestCode == 9999) {
            Log.d(UnicSDK.TAG, "onRequestPermissionsResult:" + permissions.length);
            if (permissions.length > 0) {
                Log.d(UnicSDK.TAG, "permissions:" + permissions[0] + "  " + grantResults[0]);
                // -1 = 拒绝   0=允许
                MainActivity.sendUnityMessage("ReceiveAndroid2UnityPermissionMessage", permissions[0] + ":" + grantResults[0]);
            }
        }
    }

    //-------    Android权限 end     -------


    private void doCallSDKMethod(String sdkName, String methodName, String params) {
        // A null params becomes an empty string, so the reflective call always receives a String.
        if (params == null) {
            params = "";
        }
        Log.d(UnicSDK.TAG, "+-------------->doCallSDKMethod sdkName: " + sdkName + " method: " + methodName + " params: " + params);
        UnicSDK unicSDK = SDKMAP.get(sdkName);
        if (unicSDK != null) {
            Method mtd;
            try {
                // getDeclaredMethod finds only methods declared directly on the module's own
                // class, not inherited ones, and the method must take exactly one String. A bad
                // method name is printed and ignored, and an unknown module name does nothing at
                // all.
                mtd = unicSDK.getClass().getDeclaredMethod(methodName, String.class);
                mtd.invoke(unicSDK, params);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Wraps any exception thrown inside the module's own method.
                e.printStackTrace();
            }
        }
    }

    /**
     * @param msg 格式：{"name": "sdkName", "method": "methodName", "params": "params data"}
     */
    public void onCallSDK(String msg) {
        try {
            // All three keys are required; if one is missing, getString throws JSONException and
            // nothing is called. Example: {"name":"GOOGLE","method":"onPayment","params":"x"}
            // calls onPayment("x") on the module stored as GOOGLE.
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            final String methodName = msgJson.getString("method");
            final String params = msgJson.getString("params");
            doCallSDKMethod(sdkName, methodName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // ---------------------- CM START ---------------------------
    public void onLogin(String msg) {
        // Like the wrappers below, this fixes the method name, so the message needs only the name
        // and params keys.
        Log.d(UnicSDK.TAG, "+-------------->onLogin params: " + msg);
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onLogin", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCheckInventory(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onCheckInventory", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onQueryInventory(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onQueryInventory", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPayment(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onPayment", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPaymentSubscription(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onPaymentSubscription", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onConsumeInventory(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onConsumeInventory", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLogout(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            final String sdkName = msgJson.getString("name");
            doCallSDKMethod(sdkName, "onLogout", msgJson.getString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // =-------------------------- CM finish----------------------------------

    public void Restart(int ms) {
        // Delays below 200 ms are raised to 200, so a request of 50 waits 200 ms.
        if (ms < 200) ms = 200;
        Log.d(UnicSDK.TAG, "========restart " + ms);
        Intent i = getPackageManager().getLaunchIntentForPackage( getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm relaunches the app's launch activity after the delay, measured from
        // wall-clock time; it does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + ms, restartIntent); // ms 毫秒后重启应用
        finish();
        // The process ends here, so the relaunch starts from a fresh process when the alarm fires,
        // and nothing after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void GetDeviceToken(String msg) {
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String szImei = "";
        try {
            // getDeviceId needs phone-state permission; without it the SecurityException is caught
            // and Unity receives an empty string.
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        MainActivity.sendUnityMessage("GetIMEI", szImei);
    }

    public String getApplicationMetadata(String key) {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest declares no meta-data, metaData is null; the resulting exception
            // is caught below and the method returns an empty string, the same as for a missing
            // key.
            if (appInfo.metaData.containsKey(key)) {
                // String.valueOf turns non-string values into text, e.g. an integer 5 becomes "5".
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(UnicSDK.TAG, "Read metadata failed: " + key);
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs before the modules are told of the back press.
        super.onBackPressed();
        // Logs under a lowercase tag, unlike the TAG used everywhere else in this class.
        Log.d("unity", " onBackPressed be call ====>");
        Collection<UnicSDK> all = SDKMAP.values();
        for (UnicSDK unicSDK : all) {
            unicSDK.onBackPressed();
        }
    }
}
