/*
 * Checks several smaller screens and widgets: the web page screen's title, URL and loading dialog;
 * the pay success screen's finish; single selection in the repeat-interval dialog; and a rounded
 * label's background taken from layout attributes. SOSActivity serves only as a host activity for
 * the dialog and the inflater.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priralio.tanshu.ui.activity.PaySuccessActivity;
import com.priralio.tanshu.ui.activity.SOSActivity;
import com.priralio.tanshu.ui.activity.WebViewActivity;
import com.priralio.tanshu.ui.dialog.TimingRepeatDialogFragment;

import org.junit.Test;

public class WebPayAndWidgetsTest extends AppTestBase {

    @Test
    public void webPageShowsTitleAndLoadsUrlAndPaySuccessFinishes() {
        String url = server.baseUrl() + "/agreements/private_protocal.html";
        Activity web = launch(WebViewActivity.class, new Intent().putExtra("extra_url", url)
                .putExtra("extra_title", "用户协议").putExtra("is_show_loading", true));
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(latestDialog().isShowing());
        // Robolectric's WebView loads nothing and calls no client callbacks, so page finish is
        // fired by hand to check that the loading dialog closes.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertFalse(latestDialog().isShowing());

        Activity paid = launch(PaySuccessActivity.class);
        assertTrue(visibleTexts(paid.getWindow().getDecorView()).contains("支付成功"));
        tap(paid.getWindow().getDecorView(), "完成");
        assertTrue(paid.isFinishing());
    }

    private static boolean[] selection(RecyclerView rv) {
        // Reads the selected state of the rows now attached, by child index, so it sees only
        // laid-out rows.
        boolean[] out = new boolean[rv.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = rv.getChildAt(i).isSelected();
        return out;
    }

    @Test
    public void timingRepeatMovesTheSelectionAndConfirmCloses() {
        FragmentActivity host = launch(SOSActivity.class);
        TimingRepeatDialogFragment f = TimingRepeatDialogFragment.newInstance("10分钟");
        f.show(host.getSupportFragmentManager(), "repeat");
        advance(100);
        RecyclerView rv = f.getDialog().findViewById(R.id.recyclerview);
        // 10分钟 selects the third of five rows; clicking the fifth must leave it as the only
        // selected row.
        assertArrayEquals(new boolean[]{false, false, true, false, false}, selection(rv));
        rv.getChildAt(4).performClick();
        advance(100);
        assertArrayEquals(new boolean[]{false, false, false, false, true}, selection(rv));
        f.getDialog().findViewById(R.id.tv_confirm).performClick();
        advance(100);
        // Confirm dismisses the dialog, so the fragment is no longer added.
        assertFalse(f.isAdded());
    }

    @Test
    public void roundTextViewTakesColourAndRadiusFromTheLayout() {
        Activity a = launch(SOSActivity.class);
        View item = a.getLayoutInflater().inflate(R.layout.item_zzcs, null);
        GradientDrawable bg = (GradientDrawable) item.findViewById(R.id.rtv_num).getBackground();
        assertEquals(a.getColor(R.color.ff5d56b0), bg.getColor().getDefaultColor());
        // 12dp in pixels at the current density, for example 24 px at density 2, compared within
        // 0.01 to allow for float rounding.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, a.getResources().getDisplayMetrics());
        assertEquals(radius, bg.getCornerRadius(), 0.01f);
    }
}
