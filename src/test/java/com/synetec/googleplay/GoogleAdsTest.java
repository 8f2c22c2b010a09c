/*
 * Checks the rewarded-ad flow of GoogleAds under Robolectric by recording every listener call as
 * text and comparing the whole sequence. Callbacks are read only after the main looper is drained.
 */
package com.synetec.googleplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synetec.unityplugin.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest {
    private final List<String> events = new ArrayList<>();
    private final GoogleAds ads = new GoogleAds();
    private MainActivity activity;

    /**
     * A dynamic proxy records each AdsEventListener call as its method name plus Arrays.toString
     * of its arguments. A call with no arguments prints as "null", as in "onRewardedAdClosed
     * null".
     */
    private final GoogleAds.AdsEventListener listener = (GoogleAds.AdsEventListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{GoogleAds.AdsEventListener.class},
            (proxy, method, args) -> {
                events.add(method.getName() + " " + Arrays.toString(args));
                return null;
            });

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> eventsAfterIdle() {
        // Callbacks posted to the main looper appear in events only after this idle call.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void initLoadsTheFirstAdAndShowingItRewardsAndLoadsTheNext() {
        // Expects one load on init, then on showing: open, a reward of 1, close, and a fresh load.
        ads.init(activity, "ca-app-pub-3940256099942544/5224354917", listener);
        assertEquals(Arrays.asList("onRewardedAdLoaded [OK]"), eventsAfterIdle());
        events.clear();
        ads.showRewardedAd();
        assertEquals(Arrays.asList("onRewardedAdOpened [0, OK]", "onRewardedAdUserEarned [reward, 1]",
                "onRewardedAdClosed null", "onRewardedAdLoaded [OK]"), eventsAfterIdle());
    }

    @Test
    public void aFailedLoadComesWithItsMessageAndTheAdCannotShow() {
        // An empty ad unit id is expected to fail loading with its message. A later show is then
        // expected to report code 2 and "The ad is not ready.".
        ads.init(activity, "", listener);
        assertEquals(Arrays.asList("onRewardedAdLoaded [Invalid ad unit id.]"), eventsAfterIdle());
        events.clear();
        ads.showRewardedAd();
        assertEquals(Arrays.asList("onRewardedAdOpened [2, The ad is not ready.]"), eventsAfterIdle());
    }
}
