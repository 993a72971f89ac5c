/*
 * Checks the trace screen against the backend. A friend's positions become one map line and a
 * point count, an empty own trace gives a toast and no overlays, and the start-time picker warns
 * past the query limit while still taking the chosen time. The first test builds its data through
 * the API, logging in as each user before that user's calls. Overlays are read from the map by
 * reflection, and pickers are found by walking the view tree.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Polyline;
import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.http.ApiService;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.TraceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TraceTest extends AppTestBase {

    @Test
    public void friendTraceDrawsLastHourAndEmptyOwnTraceSaysSo() throws Exception {
        ApiService api = HttpHelper.getApiService();
        login("13900001401");
        String friend = login("13900001402").getRefid();
        api.addFriend(Map.of("phone", "13900001401", "relationship", "儿子")).execute();
        // 1_800_000 ms is 30 minutes back, and the next upload carries no timestamp, so both
        // points fall within the last hour.
        api.uploadPositionInfo(Map.of("geo", "116.40,39.90", "timestamp", System.currentTimeMillis() - 1_800_000)).execute();
        api.uploadPositionInfo(Map.of("geo", "116.41,39.91")).execute(); // just now
        login("13900001401");
        api.handleCareMeRequest(Map.of("refid", friend, "status", 1)).execute();

        TraceActivity t = launch(TraceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TraceActivity.class)
                .putExtra("refId", friend).putExtra("name", "爸爸").putExtra("geo", "116.41,39.91"));
        TextView count = t.findViewById(R.id.tv_count);
        await(() -> "共2个位置点".equals(count.getText().toString()));
        assertTrue(visibleTexts(t.getWindow().getDecorView()).contains("爸爸的轨迹"));
        List<Polyline> lines = new ArrayList<>();
        for (Object o : overlays(t)) if (o instanceof Polyline) lines.add((Polyline) o);
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        // Geo strings put longitude first: 116.40,39.90 gives latitude 39.90 and longitude 116.40,
        // and the older point comes first.
        assertEquals(39.90, lines.get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(116.40, lines.get(0).getPoints().get(0).longitude, 1e-9);

        TraceActivity own = launch(TraceActivity.class);
        TextView ownCount = own.findViewById(R.id.tv_count);
        await(() -> "共0个位置点".equals(ownCount.getText().toString()));
        assertTrue(visibleTexts(own.getWindow().getDecorView()).contains("我的轨迹"));
        assertEquals("该时间段暂无轨迹", toast());
        assertTrue(overlays(own).isEmpty());
    }

    @Test
    public void pickerWarnsOlderThanAWeekYetReportsAndCancelRestores() throws Exception {
        login("13900001403");
        // The picker's warning is expected to show exactly this stored text.
        SPUtils.getInstance().put("query_date_limit_tips_text", "只可查询7天内");
        TraceActivity t = launch(TraceActivity.class);
        settle();
        View decor = t.getWindow().getDecorView();
        TextView start = t.findViewById(R.id.tv_start_time);
        String shown = start.getText().toString();
        start.performClick();
        assertTrue(visibleTexts(decor).containsAll(List.of("取消", "开始时间", "确定")));
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(decor, wheels);
        // Earlier toasts are dropped so that the next one read is the picker's.
        ShadowToast.reset();
        for (NumberPicker w : wheels.subList(0, 3)) { // year, month, day scrolled to their earliest
            // Fires each wheel's change listener as a scroll to its minimum would, moving year,
            // month and day to their earliest values.
            shadowOf(w).getOnValueChangeListener().onValueChange(w, w.getValue(), w.getMinValue());
        }
        assertEquals("只可查询7天内", toast());
        long picked = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(start.getText().toString()).getTime();
        // Seven days is 604,800,000 ms, and the shown time must lie at least that far back.
        assertTrue(picked <= System.currentTimeMillis() - 7 * 24 * 3600_000L);

        tap(decor, "取消");
        assertEquals(shown, start.getText().toString());
        assertFalse(visibleTexts(decor).contains("开始时间"));
    }

    /**
     * Reads the overlays drawn on the screen's map from AMap's mOverlays field.
     */
    private static List<?> overlays(TraceActivity t) throws ReflectiveOperationException {
        Field f = AMap.class.getDeclaredField("mOverlays"); // the stand-in keeps them package-private
        f.setAccessible(true);
        return (List<?>) f.get(((TextureMapView) t.findViewById(R.id.mapView)).getMap());
    }

    /**
     * Walks depth-first in child order, so pickers come out in layout order, which the first-three
     * sublist relies on.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }
}
