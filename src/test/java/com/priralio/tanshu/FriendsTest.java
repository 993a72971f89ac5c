/*
 * Exercises friend requests end to end against the mock server: sending a request from
 * AddFriendActivity, the WeChat invite that fetches a share token, and agreeing to or refusing
 * requests in MyMessageActivity. login switches the current user, so each API check runs as the
 * user whose view it reads.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.bean.EventBusBean;
import com.priralio.tanshu.bean.response.AllMessageRes;
import com.priralio.tanshu.bean.response.FriendRes;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.AddFriendActivity;
import com.priralio.tanshu.ui.activity.MyMessageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsTest extends AppTestBase {


    @Test
    public void addByPhoneSendsRequestButNotWithoutPhone() throws IOException {
        // The target is logged in first and the asker second, so the asker stays the current user
        // for the screen.
        login("13900001502");
        login("13900001501");
        AddFriendActivity a = launch(AddFriendActivity.class);
        View decor = a.getWindow().getDecorView();
        // Tapping add with no phone entered shows the prompt toast and sends nothing.
        tap(decor, "添加");
        assertEquals("请输入对方手机号", toast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900001502");
        ((EditText) a.findViewById(R.id.et_relation)).setText("妈妈");
        tap(decor, "添加");
        await(() -> "申请已发送，等待对方同意".equals(toast()));

        login("13900001502");
        // The request shows up as one unread notification (status 0) and one pending care request
        // carrying the asker's phone and relationship.
        assertEquals(1, (int) HttpHelper.getApiService().getNotify(Map.of("status", "0")).execute().body().get("count"));
        List<AllMessageRes.Request> r = HttpHelper.getApiService().getAllCareMeRequest().execute().body().getRequests();
        assertEquals(1, r.size());
        assertEquals("13900001501", r.get(0).getPhone());
        assertEquals("妈妈", r.get(0).getRelationship());
    }

    @Test
    public void wechatInviteTakesATokenFromTheServer() throws IOException {
        login("13900001511");
        // A stored share URL is needed before the invite can run.
        SPUtils.getInstance().put("shareUrl", "http://share.example/invite");
        AddFriendActivity a = launch(AddFriendActivity.class);
        tap(a.getWindow().getDecorView(), "微信邀请");
        // A loading dialog stays open during the single share post, then closes without a toast,
        // and the activity stays open.
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals(1, server.posted("/rest/user/share").size());
        assertNull(toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void agreeMakesMutualFriendsAndRefuseDoesNot() throws IOException {
        // The user's own refid is kept to check the reverse friendship later.
        String me = login("13900001521").getRefid();
        String father = ask("13900001522", "爸爸");
        ask("13900001523", "妈妈");
        login("13900001521");
        MyMessageActivity m = launch(MyMessageActivity.class);
        RecyclerView list = m.findViewById(R.id.rv_message);
        await(() -> visibleTexts(list).containsAll(List.of("13900001522 申请关注你", "关系：爸爸", "13900001523 申请关注你", "关系：妈妈")));

        // Rows are found by their text because the order of the two requests is not fixed.
        tap(row(list, "13900001522 申请关注你"), "同意");
        await(() -> visibleTexts(row(list, "13900001522 申请关注你")).contains("已同意"));
        assertEquals("guanxiList", EventBus.getDefault().getStickyEvent(EventBusBean.class).getMessage());
        tap(row(list, "13900001523 申请关注你"), "拒绝");
        await(() -> visibleTexts(row(list, "13900001523 申请关注你")).contains("已拒绝"));

        // Agreeing makes the friendship visible from both sides; the refused asker ends with no
        // friends.
        assertEquals(List.of(father), friends());
        login("13900001522");
        assertEquals(List.of(me), friends());
        login("13900001523");
        assertEquals(List.of(), friends());
    }

    /**
     * The method logs in as the asker, sends a request to 13900001521 and returns the asker's
     * refid, leaving the asker logged in.
     */
    private String ask(String phone, String relationship) throws IOException {
        String refid = login(phone).getRefid();
        HttpHelper.getApiService().addFriend(Map.of("phone", "13900001521", "relationship", relationship)).execute();
        return refid;
    }

    private List<String> friends() throws IOException {
        List<String> out = new ArrayList<>();
        for (FriendRes f : HttpHelper.getApiService().getFriendList().execute().body().getFriends()) out.add(f.getRefid());
        return out;
    }

    /**
     * Only attached children are scanned, so the row must be on screen. The error lists every
     * visible text to show what was there instead.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }
}
