package com.seldetra.screenshotultimatepro;

import android.content.Context;

/**
 * Stand-in for the TwitPic and Tumblr sign-in (their OAuth flows are not rebuilt). It asks the user
 * nothing and holds no account, so the token it gives is empty and uploads go out unsigned.
 */
public final class ServiceSignIn {

    public static String getToken(Context context, String service) {
        return "";
    }
}
