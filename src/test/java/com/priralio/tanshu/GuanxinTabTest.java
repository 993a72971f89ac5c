/*
 * Drives the care-list tab of MainActivity after befriend has paired two users through the API and
 * left the first one logged in. The tests cover position display and refresh, the screens the
 * tab's buttons open, and the footer's dependence on the user config the service fetches. They
 * also cover the guidance dialog's fetch, renaming and deleting a friend, VIP gating of the trace
 * screen, and the logged-out state.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.dialog.UnlockVipDialogFragment;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Config(qualifiers = "h1000dp") // the footer below two rows stays on screen
public class GuanxinTabTest extends CareTestBase {

    /**
     * The private mListener is called by reflection, which runs the same reload a pull gesture
     * would trigger, without the gesture.
     */
    private static void refresh(Activity main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.pull_refresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    @Test
    public void careListShowsFriendsAndOpensItsScreens() throws Exception {
        String me = "13811100001", friend = "13811100002";
        // Positions are uploaded as "longitude,latitude", so "116.4074,39.9042" is shown as
        // 北纬39.9042° 东经116.4074°.
        befriend(me, friend, "116.4074,39.9042");
        MainActivity main = launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        await(() -> visibleTexts(root).containsAll(java.util.List.of("我自己", friend, "北纬39.9042° 东经116.4074°")));

        // The friend uploads a new position, and after switching back to me a refresh must show
        // it.
        login(friend);
        HttpHelper.getApiService().uploadPositionInfo(Map.of("geo", "121.4737,31.2304")).execute();
        login(me);
        refresh(main);
        await(() -> visibleTexts(root).contains("北纬31.2304° 东经121.4737°"));

        tap(root, "SOS 一键求助");
        // started skips utilcode's permission activities, so the real target is compared.
        assertEquals(".ui.activity.SOSActivity", started(main));
        main.findViewById(R.id.lingdang_iv).performClick();
        assertEquals(".ui.activity.MyMessageActivity", started(main));

        // the footer needs the user config, which the service fetches
        tap(root, "+ 添加关心的人");
        // Without a user config the footer starts nothing and shows a refetch toast; the VIP
        // action below loads the config.
        assertNull(started(main));
        assertEquals("未获取到用户信息，正在重新获取", toast());
        CommonIntentService service = Robolectric.setupService(CommonIntentService.class);
        service.onHandleWork(new Intent("com.priralio.tanshu.action.VIP"));
        await(() -> UserManager.getInstance().getUserConfigInfo() != null);
        tap(root, "+ 添加关心的人");
        assertEquals(".ui.activity.AddFriendActivity", started(main));

        // no stored guidance: the dialog fetches it behind a loading dialog, closed when the fetch fails too
        server.configure(c -> c.getAsJsonObject("views").remove("guidance"));
        tap(root, "权限设置");
        settle();
        // The loading dialog is read from LoadDialogUtils' static field, where it is kept.
        Dialog loading = ReflectionHelpers.getStaticField(LoadDialogUtils.class, "mDialog");
        assertTrue(loading.isShowing());
        // With the guidance view removed from the served config, the fetch fails but still closes
        // the loading dialog.
        service.onHandleWork(new Intent("com.priralio.tanshu.action.GUIDANCE"));
        await(() -> !loading.isShowing());
        server.resetConfig();
        // After the config is restored, guidance is stored, so the next tap shows it directly as
        // the dialog's second visible text.
        service.onHandleWork(new Intent("com.priralio.tanshu.action.GUIDANCE"));
        await(() -> !SPUtils.getInstance().getString("guidance").isEmpty());
        tap(root, "权限设置");
        settle();
        assertTrue(visibleTexts(latestDialog().getWindow().getDecorView()).get(1).startsWith("开启定位权限"));
    }

    @Test
    public void friendSettingsRenameAndDelete() throws Exception {
        String friend = "13811100004";
        BindPhoneRes f = befriend("13811100003", friend, "116.4,39.9");
        MainActivity main = launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        await(() -> visibleTexts(root).contains(friend));

        // the default name, the 11-digit phone, is shown and saved whole
        tap(root, "设置");
        settle();
        View dialog = latestDialog().getWindow().getDecorView();
        assertEquals(friend, ((EditText) dialog.findViewById(R.id.et_relationship)).getText().toString());
        tap(dialog, "保存");
        await(() -> "修改成功".equals(toast()));
        assertEquals(friend, HttpHelper.getApiService().getFriend(f.getRefid()).execute().body().getRelationship());

        tap(root, "设置");
        settle();
        dialog = latestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_relationship)).setText("老爸");
        tap(dialog, "保存");
        await(() -> visibleTexts(root).contains("老爸"));
        assertEquals("老爸", HttpHelper.getApiService().getFriend(f.getRefid()).execute().body().getRelationship());

        // Deleting asks for confirmation in a second dialog before the friend disappears from the
        // list and from the API.
        tap(root, "设置");
        settle();
        tap(latestDialog().getWindow().getDecorView(), "删除关注");
        tap(latestDialog().getWindow().getDecorView(), "确认");
        await(() -> !visibleTexts(root).contains("老爸"));
        assertTrue(HttpHelper.getApiService().getFriendList().execute().body().getFriends().isEmpty());
    }

    /**
     * Position 0 is the user's own row and position 1 is the friend, as the phone checks below
     * show.
     */
    private static void clickRow(Activity main, int position) {
        ((RecyclerView) main.findViewById(R.id.id_recyclerview)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * The unlock dialog is looked up by its fragment tag, which is null when it is not shown.
     */
    private static UnlockVipDialogFragment unlock(FragmentActivity a) {
        return (UnlockVipDialogFragment) a.getSupportFragmentManager().findFragmentByTag("UnlockVipDialogFragment");
    }

    @Test
    public void rowOpensTraceForVipElseOffersUnlockWithItsPhone() throws Exception {
        String me = "13811100005", friend = "13811100006";
        BindPhoneRes f = befriend(me, friend, "116.40,39.90");
        MainActivity main = launch(MainActivity.class);
        await(() -> visibleTexts(main.getWindow().getDecorView()).contains(friend));
        // Without VIP, a row starts no screen and instead opens the unlock dialog carrying that
        // row's phone.
        clickRow(main, 1);
        assertNull(started(main));
        assertEquals(friend, ReflectionHelpers.getField(unlock(main), "phone"));
        unlock(main).dismiss();
        settle();
        clickRow(main, 0);
        assertEquals(me, ReflectionHelpers.getField(unlock(main), "phone"));
        unlock(main).dismiss();

        buyVip();
        // The fresh config is set directly so that isVip reflects the purchase without running the
        // service.
        UserManager.getInstance().setUserConfigInfo(HttpHelper.getApiService().getMyCurrentConfig().execute().body());
        clickRow(main, 1);
        // The trace intent carries the friend's refid and the geo string exactly as uploaded.
        Intent trace = next(main);
        assertEquals(".ui.activity.TraceActivity", trace.getComponent().getShortClassName());
        assertEquals(f.getRefid(), trace.getStringExtra("refId"));
        assertEquals("116.40,39.90", trace.getStringExtra("geo"));
    }

    @Test
    public void loggedOutTabAsksToLogIn() {
        MainActivity main = launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        settle();
        // While logged out, a refresh only toasts a login prompt, and both the bell and the add
        // footer open BindActivity.
        refresh(main);
        assertEquals("请先登录", toast());
        main.findViewById(R.id.lingdang_iv).performClick();
        assertEquals(".ui.activity.BindActivity", started(main));
        tap(root, "+ 添加关心的人");
        assertEquals(".ui.activity.BindActivity", started(main));
        assertTrue(visibleTexts(root).contains("暂未获取到位置"));
    }
}
