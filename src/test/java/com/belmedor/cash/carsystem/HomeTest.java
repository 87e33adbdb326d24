/*
 * Robolectric tests of the home tab, the service pages it opens and the news tab, checking the
 * city data stored, the line list, tile counts and the intents that taps start. home() builds
 * MainActivity with a located city, waits for its service grids to fill and drains the activities
 * started during startup, so later getNextStartedActivity calls see only what a tap starts. tap
 * and item scroll a RecyclerView to a position and repeat layout passes until that holder exists;
 * assertOpens compares the started class and pairs of extra name and value. Tests that change a
 * static NetUtils address restore it in finally.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.ChildServiceActivity;
import com.belmedor.cash.carsystem.activity.MoreServiceActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.TransferActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.bean.AllLineInfo;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J04-J06: the home tab, the service pages it opens, and the news tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Called before any activity is built, so their startup requests reach the server.
        StandIn.server();
    }

    /** MainActivity started from the loading screen with the located city (no "welcome" flag). */
    static MainActivity home() {
        // With this static city name, startup is expected to store cityId "1" and cityNo "410100".
        LocationUtil.cityName = "郑州市";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Both grids having items shows that the city's services arrived.
        assertTrue(StandIn.waitFor(() -> count(main, R.id.rcv_webshop) > 0 && count(main, R.id.rcv_bmfw) > 0));
        frame();
        // When this loop ends the queue is empty, so the next started activity comes from the
        // test's own tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the update check's permission request (the version check is not this job's)
        }
        return main;
    }

    static void frame() {
        // Advances the main looper by 100 ms so posted layout and click work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** Taps the item at position of the list and returns the screen the app starts. */
    static Intent tap(Activity a, int list, int position) {
        item(a, list, position).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static View item(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(position); // as the user scrolls to it
        // At most 30 tries of a layout pass and a 100 ms frame; if the holder is still missing,
        // the lookup below is null and the call fails.
        for (int i = 0; i < 30 && rv.findViewHolderForAdapterPosition(position) == null; i++) {
            rv.requestLayout(); // a grid filled while the page scrolls may wait for the next layout pass
            frame();
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertOpens(Intent intent, Class<?> type, String... extras) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Extras come in name and value pairs, for example "title", "实时公交"; String.valueOf
        // compares non-string extras as text and a missing one as "null".
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
    }

    @Test
    public void homeTabLooksUpLocatedCityAndOpensItsServices() {
        MainActivity main = home();
        CollectRms rms = new CollectRms(main);
        assertEquals("1", rms.loadData("cityId"));
        assertEquals("410100", rms.loadData("cityNo"));
        // The line list fills AllLineInfo.alllines, mapping "1路" to id "1".
        assertTrue(StandIn.waitFor(() -> "1".equals(AllLineInfo.alllines.get("1路"))));
        // The first traffic tile opens a web page; the second opens the child services of parent
        // 102.
        assertOpens(tap(main, R.id.rcv_jtcx, 0), WebActivity.class, "title", "实时公交", "uri", "https://service.example/realtime");
        assertOpens(tap(main, R.id.rcv_jtcx, 1), ChildServiceActivity.class, "title", "定制公交", "parentId", "102", "flag", "jtcx");
        assertOpens(tap(main, R.id.rcv_bmfw, 0), ChildServiceActivity.class, "parentId", "301", "flag", "bmfw");
        assertEquals(3, count(main, R.id.rcv_webshop));
        assertOpens(tap(main, R.id.rcv_webshop, 1), ChildServiceActivity.class, "title", "特产商城", "flag", "webshop");
        // The banner's first child is its ViewPager, with one page per banner; clicking the first
        // page opens its web page.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), WebActivity.class, "title", "绿色出行 低碳生活");

        // Bus query opens a popup; its transfer entry starts TransferActivity and closes the
        // popup.
        main.findViewById(R.id.ll_busquery).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_bus_transfer).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), TransferActivity.class);
        assertFalse(popup.isShowing());
        frame();
        main.findViewById(R.id.ll_chengchema).performClick();
        // Without WeChat installed, the ride-code entry only shows this toast.
        assertEquals("您还未安装微信客户端，无法使用乘车码小程序。", ShadowToast.getTextOfLatestToast());
        frame(); // lets ButterKnife's click debouncing (static, across tests) enable clicks again
    }

    @Test
    public void anEmptyLineListReplyIsAskedForAgain() {
        // The path comes from the app's own line-query address; on() returns the endpoint it
        // replaces, which the finally block puts back.
        String path = URI.create(NetUtils.GET_QUERY_LINE).getPath();
        // An earlier entry shows the empty reply actually clears the map.
        AllLineInfo.alllines.put("9路", "9"); // an earlier answer
        StandInServer.Endpoint real = StandIn.server().on(path, p -> "");
        try {
            AllLineInfo.getAllLines("1"); // as the home tab does for its city
            assertTrue(StandIn.waitFor(() -> AllLineInfo.alllines.isEmpty()));
        } finally {
            StandIn.server().on(path, real);
        }
        // Advances three seconds so the repeated request runs, now answered by the restored
        // endpoint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(StandIn.waitFor(() -> "1".equals(AllLineInfo.alllines.get("1路"))));
    }

    @Test
    public void moreTileSplitsTrafficAtFiveAndConvenienceAtTen() {
        MainActivity main = home();
        // Traffic shows four tiles plus "更多" and convenience nine plus "更多"; the more intents
        // carry the full lists of 6 and 11 with flags "1" and "2".
        assertEquals(5, count(main, R.id.rcv_jtcx));
        assertEquals("更多", ((TextView) item(main, R.id.rcv_jtcx, 4).findViewById(R.id.tv_jtcx)).getText().toString());
        assertEquals(10, count(main, R.id.rcv_bmfw));
        assertEquals("更多", ((TextView) item(main, R.id.rcv_bmfw, 9).findViewById(R.id.tv_jtcx)).getText().toString());
        Intent more = tap(main, R.id.rcv_jtcx, 4);
        assertOpens(more, MoreServiceActivity.class, "flag", "1");
        assertEquals(6, ((List<?>) more.getSerializableExtra("data")).size());
        more = tap(main, R.id.rcv_bmfw, 9);
        assertOpens(more, MoreServiceActivity.class, "flag", "2");
        assertEquals(11, ((List<?>) more.getSerializableExtra("data")).size());
    }

    @Test
    public void citySwitchReloadsThePageForTheChosenCity() {
        MainActivity main = home();
        main.findViewById(R.id.tv_select_city).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        Intent chosen = new Intent().putExtra("name", "开封市").putExtra("cityId", "2").putExtra("cityNo", "410200");
        // Result code 100 with the chosen city's extras, as the city picker answers.
        shadowOf(main).receiveResult(pick, 100, chosen);
        // Kaifeng has 3 traffic, 3 convenience and 1 shop entry, below both split points, so no
        // "更多" tile appears.
        assertTrue(StandIn.waitFor(() -> count(main, R.id.rcv_jtcx) == 3 && count(main, R.id.rcv_bmfw) == 3
                && count(main, R.id.rcv_webshop) == 1));
        frame();
        String texts = StandIn.texts(main);
        assertTrue(texts, texts.contains("开封市") && texts.contains("景区专线") && !texts.contains("更多"));
        assertEquals("2", new CollectRms(main).loadData("cityId"));
    }

    @Test
    public void servicePagesListChildrenAndOpenWebPages() {
        MainActivity main = home();
        // The list page is built from the intent the more tile started; position 4 opens the
        // school bus page.
        MoreServiceActivity traffic = Robolectric.buildActivity(MoreServiceActivity.class, tap(main, R.id.rcv_jtcx, 4)).setup().get();
        assertOpens(tap(traffic, R.id.rcy_moreservice, 4), SchoolBusServiceActivity.class);
        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class, tap(main, R.id.rcv_bmfw, 9)).setup().get();
        // The first convenience entry opens its child page, whose entries load from the server.
        Intent child = tap(more, R.id.rcy_moreservice, 0);
        ChildServiceActivity children = Robolectric.buildActivity(ChildServiceActivity.class, child).setup().get();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(children).contains("交燃气费")));
        assertTrue(StandIn.texts(children).contains("生活缴费"));
        // The second child opens a web page, which shows its title and loads its uri.
        Intent web = tap(children, R.id.rcv_child_service, 1);
        assertOpens(web, WebActivity.class, "title", "交水费", "uri", "https://service.example/water");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertTrue(StandIn.texts(page).contains("交水费"));
        assertEquals("https://service.example/water", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void newsTabListsCityNewsOpensDetailAndRefreshes() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.rb_news).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(main).contains("郑州新开通3条公交线路")));
        assertEquals(3, count(main, R.id.rcy_news));
        Intent detail = tap(main, R.id.rcy_news, 0);
        // The first news item opens a detail page by flag "token" and newsId, which loads HTML
        // data; the second opens its own uri.
        assertOpens(detail, WebActivity.class, "flag", "token", "newsId", "901", "title", "新闻详情");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, detail).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新开通3条公交线路"));
        assertOpens(tap(main, R.id.rcy_news, 1), WebActivity.class, "uri", "https://service.example/news/902");

        // Switching the stored city makes a refresh load Kaifeng's news.
        new CollectRms(main).saveData("cityId", "2");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) main.findViewById(R.id.rcy_news).getParent());
        // setRefreshing does not notify the listener, so the private mListener is read and called
        // directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(main).contains("开封菊花文化节开幕")));
        assertEquals(1, count(main, R.id.rcy_news));
    }

    /** A refusal (state not true) ends the spinner and shows the empty view; a failure after the shell is gone is dropped. */
    @Test
    public void newsTabEndsItsSpinnerOnARefusalAndDropsAFailureAfterLeaving() {
        StandInServer server = StandIn.server();
        server.on("/test/news-refused", p -> "{\"state\":\"false\",\"message\":\"\"}");
        // Answers only after 800 ms and then fails, so the failure arrives after the second shell
        // is destroyed.
        server.on("/test/news-late", p -> {
            Thread.sleep(800);
            throw new IllegalStateException("down");
        });
        String news = NetUtils.GET_ALL_NEWS;
        try {
            NetUtils.GET_ALL_NEWS = server.base + "/test/news-refused";
            MainActivity main = home();
            main.findViewById(R.id.rb_news).performClick();
            assertTrue(StandIn.waitFor(() -> StandIn.texts(main).contains("暂无新闻")));
            // A refusal ends the spinner as well as showing the empty text.
            assertFalse(((SwipeRefreshLayout) ((View) main.findViewById(R.id.rcy_news).getParent())).isRefreshing());

            NetUtils.GET_ALL_NEWS = server.base + "/test/news-late";
            // The controller is kept so the shell's lifecycle can be ended while its request is
            // pending.
            ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            shell.get().findViewById(R.id.rb_news).performClick();
            frame();
            SwipeRefreshLayout asking = (SwipeRefreshLayout) ((View) shell.get().findViewById(R.id.rcy_news).getParent());
            // Refreshing shows the late request is under way.
            assertTrue(StandIn.waitFor(asking::isRefreshing));
            // Destroyed before the 800 ms answer; settling 1.5 s lets the failure arrive, and the
            // test passes if it is dropped without error.
            shell.pause().stop().destroy();
            StandIn.settle(1500);
        } finally {
            // Restores the static news address for later tests.
            NetUtils.GET_ALL_NEWS = news;
        }
    }
}
