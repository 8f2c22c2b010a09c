// Stand-in for Play Games videos: hands out the videos client of an account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient(account);
    }
}
