/*
 * Drives the school-bus screens end to end under Robolectric against the StandIn server: the
 * school map, the school picker popup, plate or line search with per-school history, and following
 * one bus. Most tests build an activity, wait with StandIn.waitFor until markers or rows appear,
 * then advance the main looper by ten seconds to trigger the next poll. Bus positions live in the
 * server's "schoolBuses" JSON, so move() changes what the next request returns. Two fields, gate
 * and asked, let a watched endpoint count requests and hold one open while a screen closes.
 * tearDown puts every shared static and server change back.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belmedor.cash.carsystem.activity.SchoolBusActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.SearchSchoolBusActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 school bus: schools and their buses on the map, search by plate or line with history, following one bus. */
@RunWith(RobolectricTestRunner.class)
public class SchoolBusTest {
    /**
     * Captured when the instance is built, before any test reassigns the static, so tearDown can
     * restore the user's location for later tests.
     */
    private final LatLng home = LocationUtil.latLng;
    /**
     * Maps each watched path to the endpoint it replaced, so tearDown can put the original
     * handlers back.
     */
    private final Map<String, StandInServer.Endpoint> watched = new HashMap<>();
    /**
     * Counts requests to watched endpoints; atomic because the server handles them off the test
     * thread.
     */
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * Starts with a count of zero, so await returns at once until leaveWhileAPollIsOut swaps in a
     * shut latch. It is volatile because server threads read it while the test thread replaces it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() {
        StandIn.server();
        // Stores city id "1" in CollectRms before any screen starts.
        new CollectRms(RuntimeEnvironment.getApplication()).saveData("cityId", "1");
    }

    @After
    public void tearDown() {
        // LocationUtil.latLng is static and one test changes it, so it is reset here.
        LocationUtil.latLng = home;
        // Puts 豫A51002 back at the position the followed-bus test expects first, since move()
        // edits shared server data in place.
        move("豫A51002", 34.759, 113.651);
        // Opens any latch still shut, so a request held in watch() returns instead of waiting out
        // its 5-second timeout.
        gate.countDown();
        // Re-registers each replaced endpoint under its path, undoing watch().
        watched.forEach(StandIn.server()::on);
    }

    @Test
    public void userPicksSchoolSeesItsBusesFindsOneByLineAndFollowsIt() {
        Activity service = Robolectric.buildActivity(SchoolBusServiceActivity.class).setup().get();
        AMap map = map(service);
        // Three titled markers means all three buses of the first school have been drawn.
        assertTrue(StandIn.waitFor(() -> titles(map).size() == 3));
        assertEquals("紫荆山小学", text(service, R.id.tv_school_name));

        service.findViewById(R.id.ll_school_name).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Picking a row in the popup switches the school; the map must then show only that
        // school's single bus, and the popup must close.
        tap((RecyclerView) pop.getContentView().findViewById(R.id.rcv_school_bus_service), "郑州大学附属中学");
        assertTrue(StandIn.waitFor(() -> titles(map).equals(list("车号：豫A52001"))));
        assertFalse(pop.isShowing());

        service.findViewById(R.id.btn_search).performClick();
        Activity search = Robolectric.buildActivity(SearchSchoolBusActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        RecyclerView rows = search.findViewById(R.id.rcv_school_bus);
        type(search, "3号");
        // The search has to narrow the results to one line row before the row is tapped.
        assertTrue(StandIn.waitFor(() -> shown(rows).equals(list("线路号:校车3号线"))));
        tap(rows, "线路号:校车3号线");

        Activity bus = Robolectric.buildActivity(SchoolBusActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The started intent carries the tapped line, so the bus screen must draw that line's bus
        // and open its info window.
        assertTrue(StandIn.waitFor(() -> titles(map(bus)).equals(list("车号：豫A52001"))));
        assertTrue(map(bus).getMapScreenMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void nearestBusOpensItsInfoWindowAndPollsRedrawTheBuses() {
        Activity service = Robolectric.buildActivity(SchoolBusServiceActivity.class).setup().get();
        AMap map = map(service);
        assertTrue(StandIn.waitFor(() -> titles(map).size() == 3));
        // 豫A51002 is the one nearest the user, though listed second
        assertEquals("车号：豫A51002", open(map).getTitle());

        // Moves the user and pushes 豫A51002 farther away in the server data; after one ten-second
        // poll, 豫A51003 should be nearest and get the open info window.
        LocationUtil.latLng = gcj(34.753, 113.6445);
        move("豫A51002", 34.746, 113.6445);
        idle(10000);
        assertTrue(StandIn.waitFor(() -> open(map) != null && "车号：豫A51003".equals(open(map).getTitle())));
        assertEquals(3, titles(map).size());
        // Four markers are the three titled bus markers plus the school's untitled one, so the
        // redraw replaced the old markers and did not add to them.
        assertEquals(4, map.getMapScreenMarkers().size());
        // The moved bus is drawn at its new GPS position after conversion to map coordinates.
        assertEquals(gcj(34.746, 113.6445), position(map, "车号：豫A51002"));
    }

    @Test
    public void anotherSchoolKeepsOnePollAndLeavingTheScreenEndsIt() {
        // Watching must start before the screen is built, so the first load is counted as well.
        watch(NetUtils.GET_ALL_SCHOOL_BUS);
        ActivityController<SchoolBusServiceActivity> screen = Robolectric.buildActivity(SchoolBusServiceActivity.class).setup();
        Activity service = screen.get();
        assertTrue(StandIn.waitFor(() -> titles(map(service)).size() == 3));
        service.findViewById(R.id.ll_school_name).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((RecyclerView) pop.getContentView().findViewById(R.id.rcv_school_bus_service), "郑州大学附属中学");
        assertTrue(StandIn.waitFor(() -> titles(map(service)).equals(list("车号：豫A52001"))));
        idle(10000);
        StandIn.settle(300);
        // After the school switch and one ten-second wait the count stays at three; a poll left
        // running for the first school would push it higher.
        assertEquals(3, asked.get());
        leaveWhileAPollIsOut(screen);
    }

    @Test
    public void leavingTheFollowedBusEndsItsPollsAndClearsTheMap() {
        watch(NetUtils.GET_WAIT_SCHOOL_BUS);
        ActivityController<SchoolBusActivity> screen = Robolectric.buildActivity(SchoolBusActivity.class, searchIntent()
                .setClass(RuntimeEnvironment.getApplication(), SchoolBusActivity.class)
                .putExtra("lineBus", "豫A51002").putExtra("type", "carNo")).setup();
        assertTrue(StandIn.waitFor(() -> titles(map(screen.get())).size() == 1));
        leaveWhileAPollIsOut(screen);
    }

    /** The next poll goes out and is held; the screen closes; its answer comes after: no more polls, no buses drawn. */
    private void leaveWhileAPollIsOut(ActivityController<?> screen) {
        AMap map = map(screen.get());
        // Shuts the gate, so the next poll the screen sends is held inside the server handler.
        gate = new CountDownLatch(1);
        int before = asked.get();
        idle(10000);
        // The poll is counted as soon as it arrives, even though its answer is still held.
        assertTrue(StandIn.waitFor(() -> asked.get() == before + 1));
        screen.pause().stop().destroy();
        // Destroying the screen must clear the map at once, before the held answer arrives.
        assertEquals(list(), titles(map));
        // Releases the held answer so it reaches a destroyed screen; settle gives it time to land.
        gate.countDown();
        StandIn.settle(300);
        // Another ten seconds of looper time would send the next poll if one were still scheduled,
        // so the count must stay at before + 1 and the map stay empty.
        idle(10000);
        StandIn.settle(300);
        assertEquals(before + 1, asked.get());
        assertEquals(list(), titles(map));
    }

    /** Counts the requests of a school-bus endpoint of the stand-in, holding each while the gate is shut. */
    private void watch(String url) {
        // Endpoints are registered by path only, so the host and query of the NetUtils URL are
        // dropped.
        String path = URI.create(url).getPath();
        // A one-element array lets the lambda read the endpoint that on() returns after the lambda
        // has been created; on() returns the handler it replaces.
        StandInServer.Endpoint[] real = new StandInServer.Endpoint[1];
        real[0] = StandIn.server().on(path, p -> {
            asked.incrementAndGet();
            // Reads the gate field on each request, so a latch swapped in later takes effect; the
            // 5-second timeout keeps a forgotten gate from hanging the server.
            gate.await(5, TimeUnit.SECONDS);
            // After counting and any hold, the request is answered by the original handler, so
            // screens still get normal data.
            return real[0].answer(p);
        });
        watched.put(path, real[0]);
    }

    @Test
    public void schoolNoticeOpensThatSchool() {
        // The extras mimic a push notice; schoolId "3" must select that school and draw only its
        // bus.
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), SchoolBusServiceActivity.class)
                .putExtra("flag", "jpush").putExtra("title", "校车通知").putExtra("schoolId", "3");
        Activity service = Robolectric.buildActivity(SchoolBusServiceActivity.class, notice).setup().get();
        assertTrue(StandIn.waitFor(() -> titles(map(service)).equals(list("车号：豫A53001"))));
        assertEquals("未来路小学", text(service, R.id.tv_school_name));
    }

    @Test
    public void followedBusIsDrawnInMapCoordinatesAndFollowedByPolls() {
        Activity bus = Robolectric.buildActivity(SchoolBusActivity.class, searchIntent()
                .setClass(RuntimeEnvironment.getApplication(), SchoolBusActivity.class)
                .putExtra("lineBus", "豫A51002").putExtra("type", "carNo")).setup().get();
        AMap map = map(bus);
        assertTrue(StandIn.waitFor(() -> titles(map).size() == 1));
        // Both the marker and the camera target must use the GPS point converted by gcj(), not the
        // raw server values.
        assertEquals(gcj(34.759, 113.651), map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(gcj(34.759, 113.651), map.getCameraPosition().target);

        move("豫A51002", 34.7525, 113.6445);
        idle(10000);
        assertTrue(StandIn.waitFor(() -> gcj(34.7525, 113.6445).equals(map.getMapScreenMarkers().get(0).getPosition())));
    }

    @Test
    public void historyIsKeptOncePerSchoolAndDeleted() {
        Activity search = Robolectric.buildActivity(SearchSchoolBusActivity.class, searchIntent()).setup().get();
        RecyclerView rows = search.findViewById(R.id.rcv_school_bus);
        type(search, "豫A5100");
        assertTrue(StandIn.waitFor(() -> shown(rows).size() == 3));
        // Tapping the same plate twice with a pause between must leave one history entry, as the
        // later equals check shows.
        tap(rows, "车牌号:豫A51002");
        idle(100);
        tap(rows, "车牌号:豫A51002");
        // An empty box shows the history rows plus the clear-history row.
        type(search, "");
        assertTrue(StandIn.waitFor(() -> shown(rows).equals(list("车牌号:豫A51002", "清除历史记录"))));
        ((EditText) search.findViewById(R.id.editText_place)).setText("豫");
        type(search, "");
        assertEquals(list("车牌号:豫A51002", "清除历史记录"), shown(rows));

        // School id "2" must show no history, so entries are kept per school.
        Activity other = Robolectric.buildActivity(SearchSchoolBusActivity.class, searchIntent("2")).setup().get();
        assertEquals(list(), shown((RecyclerView) other.findViewById(R.id.rcv_school_bus)));

        search.findViewById(R.id.tv_delete).performClick();
        idle(100);
        assertEquals(list(), shown(rows));
        // A fresh activity for school "1" is also empty, so the delete reaches stored history and
        // not only the list on screen.
        Activity again = Robolectric.buildActivity(SearchSchoolBusActivity.class, searchIntent()).setup().get();
        assertEquals(list(), shown((RecyclerView) again.findViewById(R.id.rcv_school_bus)));
    }

    @Test
    public void emptySearchClearsTheOldRows() {
        Activity search = Robolectric.buildActivity(SearchSchoolBusActivity.class, searchIntent()).setup().get();
        RecyclerView rows = search.findViewById(R.id.rcv_school_bus);
        type(search, "1号");
        assertTrue(StandIn.waitFor(() -> shown(rows).equals(list("线路号:校车1号线"))));
        // A search with no matches must show the toast and, once the looper runs, leave no rows
        // from the "1号" result.
        type(search, "9号");
        assertTrue(StandIn.waitFor(() -> "没有相关数据，请重试！".equals(ShadowToast.getTextOfLatestToast())));
        idle(100);
        assertEquals(list(), shown(rows));
    }

    /** What SchoolBusServiceActivity passes for its first school (紫荆山小学). */
    private static Intent searchIntent() {
        return searchIntent("1");
    }

    private static Intent searchIntent(String schoolId) {
        // Only the id is set on the school bean; these tests need nothing else from it.
        com.belmedor.cash.carsystem.bean.SchoolBean.DataBean.ResultBean school =
                new com.belmedor.cash.carsystem.bean.SchoolBean.DataBean.ResultBean();
        school.setId(schoolId);
        return new Intent(RuntimeEnvironment.getApplication(), SearchSchoolBusActivity.class)
                .putExtra("nowShowSchool", school);
    }

    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.editText_place)).setText(text);
        // Runs one second of main-looper time, so work posted after the text change, including
        // delayed work, gets to run.
        idle(1000);
    }

    private static void idle(long millis) {
        // Advances Robolectric's paused main-looper clock and runs each task that falls due,
        // including delayed poll callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapview)).getMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Titles of the bus markers (the school's marker has none). */
    private static List<String> titles(AMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            // Markers without a title are skipped, so the school marker is never counted.
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    private static Marker open(AMap map) {
        // Returns the first marker with its info window shown, or null when none is open, so
        // callers check for null first.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }

    private static LatLng position(AMap map, String title) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker.getPosition();
            }
        }
        return null;
    }

    private static LatLng gcj(double lat, double lng) {
        // Converts from GPS with the map library's converter; the tests compare the app's markers
        // against these converted points.
        return new CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    /** Moves a school bus of the stand-in's data (the bus reports a new GPS position). */
    private static void move(String busNo, double lat, double lng) {
        // Changes the server's JSON objects in place, so the next request returns the new
        // position; a plate that matches no bus changes nothing.
        for (JsonElement e : StandIn.server().list("schoolBuses")) {
            JsonObject bus = e.getAsJsonObject();
            if (bus.get("busNo").getAsString().equals(busNo)) {
                bus.addProperty("lat", lat);
                bus.addProperty("lng", lng);
            }
        }
    }

    /** The texts of the rows the list shows now. */
    private static List<String> shown(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        // Only children the RecyclerView has attached are read, so rows that were never laid out
        // are not in the result.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.addAll(textsOf(rows.getChildAt(i)));
        }
        return texts;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the view tree depth first and keeps only non-empty TextView texts, so blank labels
        // add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void tap(RecyclerView rows, String text) {
        // A short idle first lets the list attach rows that were just bound.
        idle(50);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks the first attached row whose texts include the given text; if none match, the
            // error lists what was shown.
            if (textsOf(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + shown(rows));
    }

    private static List<String> list(String... items) {
        // Arrays.asList gives a fixed-size list, and List.equals compares it element by element
        // with the ArrayLists built above.
        return java.util.Arrays.asList(items);
    }
}
