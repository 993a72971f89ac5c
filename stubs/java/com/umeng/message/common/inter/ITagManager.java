// Stand-in for the Umeng push SDK's ITagManager, written from this app's calls; not that SDK's code.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
    }
}
