// Stand-in for the Umeng push SDK's TagManager, written from this app's calls; not that SDK's code.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Tags are kept in memory; every call is answered on the main looper. */
public class TagManager {
    private final Set<String> mTags = ConcurrentHashMap.newKeySet();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public void addTags(TCallBack callBack, String... tags) {
        Collections.addAll(mTags, tags);
        ITagManager.Result result = new ITagManager.Result();
        result.status = "ok";
        new Handler(Looper.getMainLooper()).post(() -> callBack.onMessage(true, result));
    }
}
