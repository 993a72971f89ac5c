// Stand-in for the Umeng push SDK's UMessage, written from this app's calls; not that SDK's code.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/** A push message: the key-value extras that the sender attached. */
public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}
