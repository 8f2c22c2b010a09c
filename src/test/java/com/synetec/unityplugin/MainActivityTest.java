/*
 * Checks MainActivity's bridge to Unity under Robolectric: SDK registration, message delivery,
 * launch resume data, the permission flow and several device helpers. Unity messages are read back
 * from the log under UnityPlayer.TAG.
 */
package com.synetec.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.synetec.googleplay.GooglePlaySDK;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The game object is set before the activity is built, so messages sent during startup are
        // not dropped.
        MainActivity.setUnityGameObject("GameManager");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when nothing is logged, which the dropped-message check relies on.
     */
    private String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startRegistersTheConfiguredSdkAndItsAnswerReachesUnity() {
        assertTrue(activity.SDKMAP.get("GooglePlay") instanceof GooglePlaySDK);
        shadowOf(Looper.getMainLooper()).idle();
        // The init answer comes from GooglePlaySDK with code 0 because the billing setup in the
        // tests reports OK.
        assertEquals("GameManager.ReceiveAndroid2UnityMessage: {\"type\":\"initial\",\"code\":0,\"data\":\"\"}",
                lastUnityMessage());
    }

    @Test
    public void messagesReachUnityOnlyOnceAGameObjectIsSet() {
        // The log is cleared so the startup messages cannot be read as the last one.
        ShadowLog.reset();
        // With an empty game object name, the message is expected to be dropped entirely.
        MainActivity.setUnityGameObject("");
        MainActivity.sendUnityMessage("Ping", "dropped");
        assertEquals(null, lastUnityMessage());
        MainActivity.setUnityGameObject("GameManager");
        MainActivity.sendUnityMessage("Ping", "hello");
        assertEquals("GameManager.Ping: hello", lastUnityMessage());
    }

    @Test
    public void launchResumeDataGoesToUnity() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("resumeData", "level=3");
        // Resume data is given as the launch extra "resumeData" and is expected to reach Unity
        // after a pause and resume.
        Robolectric.buildActivity(MainActivity.class, launch).setup().pause().resume();
        assertEquals("GameManager.ReceiveAndroid2UnityResumeMessage: level=3", lastUnityMessage());
    }

    @Test
    public void permissionsAreAnsweredAtOnceOrAfterTheDialog() {
        String camera = Manifest.permission.CAMERA;
        String answer = "GameManager.ReceiveAndroid2UnityPermissionMessage: " + camera + ":";
        // The values match PackageManager: -1 means denied and 0 means granted.
        assertEquals(-1, activity.hasGrantedPermission(camera));
        activity.requestPermission(camera);
        // The permission dialog is expected to use request code 9999, and its result is forwarded
        // as "permission:grant".
        assertEquals(9999, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(9999, new String[]{camera}, new int[]{-1});
        assertEquals(answer + -1, lastUnityMessage());

        // When a rationale should be shown, the denial is expected at once, without a dialog
        // result; the log is cleared so only that answer counts.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        ShadowLog.reset();
        activity.requestPermission(camera);
        assertEquals(answer + -1, lastUnityMessage());

        // An already granted permission is expected to be answered 0 straight away.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.requestPermission(camera);
        assertEquals(answer + 0, lastUnityMessage());
        assertEquals(0, activity.hasGrantedPermission(camera));
    }

    @Test
    public void startAppSettingsOpensThisAppsDetails() {
        activity.startAppSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // Expects a package URI for this app's own package.
        assertEquals("package:com.ralratra.arena.tactics", started.getDataString());
    }

    @Test
    public void isAppInstalledKnowsThisAppOnly() {
        assertTrue(activity.isAppInstalled("com.ralratra.arena.tactics"));
        assertFalse(activity.isAppInstalled("com.example.absent"));
    }

    @Test
    public void restartSetsAnAlarmAtLeast200MsAheadAndEndsTheProcess() {
        long before = System.currentTimeMillis();
        // Asks for 50 ms, yet the alarm is expected at least 200 ms ahead, so 200 ms acts as a
        // floor.
        activity.Restart(50);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() >= before + 200);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void deviceTokenGoesToUnityAsGetIMEI() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        activity.GetDeviceToken("");
        assertEquals("GameManager.GetIMEI: 356938035643809", lastUnityMessage());
        // Without READ_PHONE_STATE, Unity is expected to get an empty token after the colon.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        activity.GetDeviceToken("");
        assertEquals("GameManager.GetIMEI: ", lastUnityMessage());
    }

    @Test
    public void applicationMetadataIsReadFromTheManifest() {
        assertEquals("ca-app-pub-3940256099942544~3347511713",
                activity.getApplicationMetadata("com.google.android.gms.ads.APPLICATION_ID"));
        // A key missing from the manifest is expected to give an empty string.
        assertEquals("", activity.getApplicationMetadata("absent"));
    }
}
