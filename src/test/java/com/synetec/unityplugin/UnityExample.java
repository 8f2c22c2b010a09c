/*
 * Reads the calls file line by line and acts on each line according to its first word: it can
 * launch the activity, stock the store, return an activity result, drive GoogleAds, or call any
 * public MainActivity method by reflection. The activity, and the most recently started intent,
 * are kept across lines. A "launch" line must therefore come before lines that use the activity,
 * and a "result" line needs a screen started by an earlier line. After each line the main looper
 * is drained so posted answers print before the next line runs.
 */
package com.synetec.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.synetec.googleplay.GoogleAds;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part, to try the plug-in by hand: runs each line of the calls file named by -Dcalls
 * (README), printing the log, so every message that reaches the Unity stand-in shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        // Sends all log output to stdout, where the Unity messages logged under UnityPlayer.TAG
        // become visible.
        ShadowLog.stream = System.out;
        MainActivity activity = null;
        Intent started = null;
        GoogleAds ads = new GoogleAds();
        GoogleAds.AdsEventListener listener = (GoogleAds.AdsEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GoogleAds.AdsEventListener.class},
                (proxy, method, args) -> {
                    System.out.println("ads: " + method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line is split at the first space into a command and the rest, which may be
            // empty.
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            // Each "launch" builds a new activity in place of the previous one; any text after the
            // word becomes its resume data.
            if (words[0].equals("launch")) {
                Intent launch = new Intent(Intent.ACTION_MAIN);
                if (!rest.isEmpty()) {
                    launch.putExtra("resumeData", rest);
                }
                activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            } else if (words[0].equals("store.stock")) {
                // The limit of 3 keeps spaces in the title, so "store.stock gem $0.99 Gem Pack"
                // stocks sku gem at $0.99 titled "Gem Pack". Fewer than three words throws
                // ArrayIndexOutOfBoundsException.
                String[] product = rest.split(" ", 3);
                BillingClient.stock(product[0], product[1], product[2]);
            } else if (words[0].equals("result")) {
                // For example "result OK 1234 Ann" returns RESULT_OK with that id and display
                // name. "result CANCELED" has fewer than 3 parts, so it sends null data; any first
                // word other than OK counts as cancelled.
                String[] account = rest.split(" ", 3);
                Intent data = account.length < 3 ? null
                        : new Intent().putExtra("id", account[1]).putExtra("displayName", account[2]);
                shadowOf(activity).receiveResult(started,
                        account[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } else if (words[0].equals("ads.init")) {
                ads.init(activity, rest, listener);
            } else if (words[0].equals("ads.showRewardedAd")) {
                ads.showRewardedAd();
            } else {
                call(activity, words[0], rest);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each line takes at most one newly started intent from the queue, and it becomes the
            // target of the next "result" line.
            Intent next = activity == null ? null : shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started = next;
                System.out.println("started: " + started);
            }
        }
    }

    /**
     * Takes the first public method with a matching name, and does nothing if none matches. The
     * rest is split into as many parts as the method has parameters, so the last argument keeps
     * its spaces. int parameters are parsed with Integer.valueOf and all others get the String, so
     * "Restart 50" calls Restart(50). An empty rest gives a one-parameter method the argument "".
     */
    private static void call(MainActivity activity, String name, String rest) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                String[] parts = rest.split(" ", types.length);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.valueOf(parts[i]) : parts[i];
                }
                Object result = method.invoke(activity, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " returned " + result);
                }
                return;
            }
        }
    }
}
