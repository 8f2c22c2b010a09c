// Stand-in for Play Games videos: the capture overlay's intent, for a
// signed-in player only.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class VideosClient {
    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.CAPTURE_OVERLAY";

    private final GoogleSignInAccount account;

    VideosClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * This ends at once after only a null-account check; Google's client gets the overlay intent
     * asynchronously from Play services.
     */
    public Task<Intent> getCaptureOverlayIntent() {
        if (account == null) {
            return new Task<>(null, new ApiException(4, "Sign-in required."));
        }
        return new Task<>(new Intent(ACTION_CAPTURE_OVERLAY), null);
    }
}
