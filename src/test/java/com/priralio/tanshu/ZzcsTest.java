/*
 * Tests the paid loyalty quiz: buying and taking it against the backend, falling back to bundled
 * content, picking result text from score ranges, paging questions three at a time and parcelling
 * its content beans. The quiz screen is driven through its page fragments: page finds a page's
 * view by fragment tag, answer clicks one option per row, and text reads a label. The last tests
 * build ZzcsRes content by hand with q and res, and start the quiz or result screen from a plain
 * host activity.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.priralio.tanshu.bean.response.*;
import com.priralio.tanshu.constant.AppConstants;
import com.priralio.tanshu.ui.activity.ZzcsActivity;
import com.priralio.tanshu.ui.activity.ZzcsResultActivity;
import com.priralio.tanshu.ui.activity.ZzcsTestActivity;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

// tall enough for a page of three questions
@Config(qualifiers = "w360dp-h1200dp")
public class ZzcsTest extends AppTestBase {

    /**
     * ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, which the tests take
     * to be the page index. requireView throws if that page has no view yet.
     */
    private static View page(FragmentActivity a, int i) {
        advance(100);
        return a.getSupportFragmentManager().findFragmentByTag("f" + i).requireView();
    }

    /** Checks the given option (1 or 2) of each shown question of the page. */
    private static void answer(View page, int... options) {
        // Rows are taken by child index, and rows past the given options stay untouched; for
        // example, answer(page, 1, 2) leaves the third row unanswered.
        ViewGroup rv = page.findViewById(R.id.rv_question);
        for (int i = 0; i < options.length; i++) {
            rv.getChildAt(i).findViewById(options[i] == 1 ? R.id.rb_1 : R.id.rb_2).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loyaltyTestBoughtTakenAndScored() throws Exception {
        ActivityController<ZzcsActivity> zc =
                Robolectric.buildActivity(ZzcsActivity.class, FlbdTest.mineTabRow("13800000402", "忠诚度测试")).setup();
        ZzcsActivity zzcs = zc.get();
        await(() -> text(zzcs, R.id.btn_zzcs).equals("伴侣忠贞测试¥6.6") && text(zzcs, R.id.tv_desc).equals("测测TA对你有多专一"));
        zzcs.findViewById(R.id.btn_zzcs).performClick();
        FlbdTest.payUnpaidByAlipay();
        // The order held by UserManager is marked paid on the server, and UPDATE_THIRD_SERVICE is
        // sent so the screen can pick that up; the button then turns to the start label.
        server.markPaid(UserManager.getInstance().getOrder_refid());
        UiMessageUtils.getInstance().send(AppConstants.UPDATE_THIRD_SERVICE);
        await(() -> text(zzcs, R.id.btn_zzcs).equals("开始测试"));

        zzcs.findViewById(R.id.btn_zzcs).performClick();
        ZzcsTestActivity test = (ZzcsTestActivity) follow(zzcs);
        settle();
        assertEquals("1/2", text(test, R.id.tv_title));
        answer(page(test, 0), 1, 1, 1);
        page(test, 0).findViewById(R.id.tv_next).performClick();
        settle();
        assertEquals("2/2", text(test, R.id.tv_title));
        answer(page(test, 1), 1, 2, 2);
        tap(page(test, 1), "查看结果");
        // 2+2+2 + 2+0+0 = 8: the upper bound of [5, 8]
        String card = "TA比较在乎你，偶尔需要提醒。";
        assertEquals(card, text(follow(test), R.id.tv_desc));
        // The score is also kept in the preferences file named by the user's refid, so each
        // account has its own last score.
        assertEquals(8, SPUtils.getInstance(UserManager.getInstance().getRefId()).getInt("zzcs_sum_score"));

        // After a stop and restart, the screen is expected to offer a retake and the last result,
        // which must show the same card.
        zc.pause().stop().restart().resume();
        await(() -> text(zzcs, R.id.btn_zzcs).equals("重新测试"));
        tap(zzcs.getWindow().getDecorView(), "查看上次测试结果");
        assertEquals(card, text(follow(zzcs), R.id.tv_desc));
        zc.pause().stop().destroy();
    }

    @Test
    public void loyaltyTestFallsBackToBundledContent() {
        // The server answers 404 for a thirdservice file its config lacks, so the screen must show
        // its bundled quiz instead.
        SPUtils.getInstance().put("loyalTest001", server.baseUrl() + "/thirdservice/missing.json");
        ActivityController<ZzcsActivity> zc = Robolectric.buildActivity(ZzcsActivity.class).setup();
        await(() -> text(zc.get(), R.id.tv_desc).equals("9道题，测一测TA对你有多用心"));
        assertEquals("伴侣忠贞测试", text(zc.get(), R.id.tv_title));
        zc.pause().stop().destroy();
    }

    private static Question q(int id) {
        // Option a scores 1 and option b scores 0; the question text is q plus the id, for example
        // q6.
        return new Question(id, Arrays.asList(new Option("a", 1), new Option("b", 0)), "q" + id);
    }

    private static ZzcsRes res(ArrayList<Question> questions, ArrayList<Scorecard> cards) {
        return new ZzcsRes(new IntroConfig(), new com.priralio.tanshu.bean.response.Test(questions, cards), new ArrayList<>(), new MembershipConfig());
    }

    @Test
    public void resultTextByInclusiveRangesLastMatchWins() throws Exception {
        ArrayList<Scorecard> cards = new ArrayList<>(Arrays.asList(
                new Scorecard("A", Arrays.asList(0, 4)), new Scorecard("B", Arrays.asList(4, 6)),
                new Scorecard("C", Collections.singletonList(7)), new Scorecard("D", Arrays.asList(8, 9, 10))));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A [0,4] and B [4,6] overlap at 4, where the later card, B, wins. C, with the single
        // value 7, and D, listing 8, 9 and 10, match no sum, so sums 7 and 8 give the no-result
        // text.
        String[] expected = {"A", "A", "A", "A", "B", "B", "B", "暂无测试结果", "暂无测试结果"};
        for (int sum = 0; sum < expected.length; sum++) {
            ZzcsResultActivity.start(host, sum, res(new ArrayList<>(), cards));
            assertEquals("sum " + sum, expected[sum], text(follow(host), R.id.tv_desc));
        }
    }

    @Test
    public void testPagesOfThreeAndUnansweredBlocksNext() throws Exception {
        ArrayList<Question> qs = new ArrayList<>();
        // Seven questions make 7 / 3 = 2 full pages, leaving the seventh question out.
        for (int i = 1; i <= 7; i++) qs.add(q(i));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZzcsTestActivity.start(host, res(qs, new ArrayList<>()));
        ZzcsTestActivity test = (ZzcsTestActivity) follow(host);
        settle();
        assertEquals("1/2", text(test, R.id.tv_title));
        // Only two of the three questions are answered, so next must be refused with a toast and
        // the hint, staying on 1/2.
        answer(page(test, 0), 1, 2);
        page(test, 0).findViewById(R.id.tv_next).performClick();
        settle();
        assertEquals(test.getString(R.string.there_is_a_question_not_selected), toast());
        assertEquals(View.VISIBLE, page(test, 0).findViewById(R.id.tv_not_selected).getVisibility());
        assertEquals("1/2", text(test, R.id.tv_title));

        // a row bound to another question, as on scrolling, shows that question's own answer
        RecyclerView rows = page(test, 0).findViewById(R.id.rv_question);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        RadioGroup options = row.itemView.findViewById(R.id.rg_option);
        // Each pair is a position and the radio id expected after binding it: position 2 was never
        // answered (-1), position 1 took option 2, and position 0 took option 1. Binding position
        // 2 first onto the row showing question 1 checks that a stale check is cleared.
        for (int[] bound : new int[][] {{2, -1}, {1, R.id.rb_2}, {0, R.id.rb_1}}) {
            ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(row, bound[0]);
            assertEquals(bound[1], options.getCheckedRadioButtonId());
        }

        answer(page(test, 0), 1, 2, 1);
        page(test, 0).findViewById(R.id.tv_next).performClick();
        settle();
        assertEquals("2/2", text(test, R.id.tv_title));
        // question 7 is dropped: the last page holds 4..6
        ViewGroup rv = page(test, 1).findViewById(R.id.rv_question);
        assertEquals(3, rv.getChildCount());
        assertEquals("q6", ((TextView) rv.getChildAt(2).findViewById(R.id.tv_question)).getText().toString());
    }

    /**
     * Rewinding to 0 before reading makes the creator start at the first written byte; recycle
     * returns the parcel to its pool.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void contentSurvivesParcels() {
        ArrayList<BannerAd> ads = new ArrayList<>(Collections.singletonList(new BannerAd("u", "i", "t", "99", "9", "T")));
        MembershipConfig mc = new MembershipConfig("c", "b", "o", "v");
        ZzcsRes zzcs = new ZzcsRes(new IntroConfig("i", "m", "o", "p", "s", "u", "b"),
                new com.priralio.tanshu.bean.response.Test(new ArrayList<>(Arrays.asList(q(1), q(2))),
                        new ArrayList<>(Collections.singletonList(new Scorecard("r", Arrays.asList(1, 2))))),
                ads, mc);
        // Every field has its own value, so a field swapped or lost in the parcel breaks equality
        // wherever equals compares that field.
        assertEquals(zzcs, roundTrip(zzcs, ZzcsRes.CREATOR));
        Strategy001Res s = new Strategy001Res(ads, mc, "d1", "d2", "d3", "d4", "t1", "t2", "t4", "w1", "w2", "w3");
        assertEquals(s, roundTrip(s, Strategy001Res.CREATOR));
    }
}
