// Stand-in for the QQ, WeChat and Sina Weibo sign-in services, which are not rebuilt. It holds no
// accounts and decides nothing: every sign-in request is answered with this device's open id
// (its ANDROID_ID), the same on each call, which the app hands on to its own open-id login.
package openid;

import android.content.Context;
import android.provider.Settings;

public final class OpenIdSignIn {

    public static String signIn(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
