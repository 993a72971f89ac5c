// Stand-in for a carrier one-click login SDK (sign-in service); not any vendor's code.
package com.onekey.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No carrier sign-in here: init answers onFail("unavailable") on the main looper, unless a test's
 * own setTokenForTest gave a token; then that token is answered once through onToken.
 */
public class OneKeyLogin {
    private static final OneKeyLogin sInstance = new OneKeyLogin();
    private String mToken;

    public interface Callback {
        void onToken(String token);

        void onFail(String msg);
    }

    public static OneKeyLogin getInstance() {
        return sInstance;
    }

    public synchronized void setTokenForTest(String token) {
        mToken = token;
    }

    public void init(Context context, Callback callback) {
        String token;
        synchronized (this) {
            token = mToken;
            mToken = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                callback.onToken(token);
            } else {
                callback.onFail("unavailable");
            }
        });
    }
}
