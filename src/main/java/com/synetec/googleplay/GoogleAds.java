/*
 * Wraps the Google Mobile Ads rewarded-ad API for one activity and reports each ad event to a
 * single AdsEventListener. init stores the activity, ad unit id and listener, then initializes
 * MobileAds on the UI thread and starts the first load. showRewardedAd displays whichever
 * RewardedAd was last loaded, and closing that ad calls createAndLoadRewardedAd again so a fresh
 * ad is ready for the next show. Every SDK call is posted through runOnUiThread, so callers need
 * not be on the UI thread, but init must run first because the other methods use the stored
 * activity.
 */
package com.synetec.googleplay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class GoogleAds {
    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = "Unity";

    /**
     * Load success and load failure both arrive through onRewardedAdLoaded and differ only in the
     * text: "OK" on success, the SDK error message on failure. onRewardedAdOpened works the same
     * way, with code 0 and "OK" when the ad shows, or the SDK code and message when showing fails.
     */
    public interface AdsEventListener {
        void onRewardedAdLoaded(String msg);

        void onRewardedAdOpened(int errCode, String errMsg);

        void onRewardedAdUserEarned(String rewardType, int rewardAmount);

        void onRewardedAdClosed();
    }

    private AdsEventListener adsEventListener;
    private Activity activity;
    /**
     * A new instance is assigned on each load, and showRewardedAd uses whichever one was assigned
     * last.
     */
    private RewardedAd rewardedAd;
    private String adUnitId;


    public void init(Activity activity, String adUnitId, AdsEventListener adsEventListener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.adsEventListener = adsEventListener;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The completion listener is empty, so loading starts without waiting for
                // initialization to report its status.
                MobileAds.initialize(GoogleAds.this.activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                createAndLoadRewardedAd();
            }
        });
    }

    public void createAndLoadRewardedAd() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.d(TAG, "rewarded ad loaded");
                        if (GoogleAds.this.adsEventListener != null) {
                            GoogleAds.this.adsEventListener.onRewardedAdLoaded("OK");
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "load rewarded ad failed: " + loadAdError.getMessage());
                        if (GoogleAds.this.adsEventListener != null) {
                            GoogleAds.this.adsEventListener.onRewardedAdLoaded(loadAdError.getMessage());
                        }
                    }
                };
                // Use an activity context to get the rewarded video instance.
                rewardedAd = new RewardedAd(GoogleAds.this.activity, adUnitId);
                // The result is reported only through adLoadCallback above, and nothing here waits
                // for it.
                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        });
    }

    /**
     * Shows the ad held in rewardedAd; the four callbacks below map SDK show events onto the
     * listener.
     */
    public void showRewardedAd() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        Log.d(TAG, "show rewarded ad...");
                        if (GoogleAds.this.adsEventListener != null) {
                            GoogleAds.this.adsEventListener.onRewardedAdOpened(0, "OK");
                        }
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        Log.d(TAG, "rewarded ad closed");
                        // Reloading on close keeps one prepared ad available for the next
                        // showRewardedAd call. The reload is started before the listener is told
                        // about the close.
                        createAndLoadRewardedAd();
                        if (GoogleAds.this.adsEventListener != null) {
                            GoogleAds.this.adsEventListener.onRewardedAdClosed();
                        }
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.d(TAG, "show rewarded ad finished: " + rewardItem.getType() + ", " + rewardItem.getAmount());
                        if (GoogleAds.this.adsEventListener != null) {
                            GoogleAds.this.adsEventListener.onRewardedAdUserEarned(rewardItem.getType(), rewardItem.getAmount());
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        Log.e(TAG, String.format("show rewarded ad failed: %s. code: %d", adError.getMessage(), adError.getCode()));
                        if (GoogleAds.this.adsEventListener != null) {
                            // Show failures reuse onRewardedAdOpened, passing the SDK code and
                            // message where a successful show passes 0 and "OK".
                            GoogleAds.this.adsEventListener.onRewardedAdOpened(adError.getCode(), adError.getMessage());
                        }
                    }
                };

                rewardedAd.show(GoogleAds.this.activity, adCallback);
            }
        });
    }
}
