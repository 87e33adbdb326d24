/*
 * Drives the real-time line screen under Robolectric against JSON lists reached through
 * StandIn.server(), which the tests read with data and edit in place. Every test builds
 * BusWaitActivity through open, then checks the three bus slots, the station rows, the direction
 * header, or the map, dialog and watch screens it starts. Tests that change a bus or line record
 * put the old values back in a finally block so the change does not outlive the test. Periodic
 * refresh is exercised by advancing the main looper clock ten seconds with idle instead of waiting
 * in real time.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.AlarmInsertActivity;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.BuswaitCollectActivity;
import com.belmedor.cash.carsystem.activity.MapDisplayActivity;
import com.belmedor.cash.carsystem.activity.SearchActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.belmedor.cash.carsystem.view.MultiStateView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.Overlay;
import com.supermap.android.maps.Point2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.net.URI;
import java.time.Duration;
import java.time.LocalTime;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J09 real-time line: stations, the three nearest buses, 10 s refresh, direction, detours, special lines, map, watch. */
@RunWith(RobolectricTestRunner.class)
public class BusWaitTest {

    @Before
    public void setUp() {
        StandIn.server();
        StandIn.locateHome();
        // Runs before each test, so every activity built afterwards finds cityId and cityNo
        // already stored through CollectRms.
        CollectRms rms = new CollectRms(RuntimeEnvironment.getApplication());
        rms.saveData("cityId", "1");
        rms.saveData("cityNo", "410100");
    }

    /** Opens a line as the station screens do (line name and number, station name, direction). */
    private static BusWaitActivity open(String lineNo, String name, String station, int dir) {
        // The extras use the keys name, line_no, stationName and isUpDown; stationName may be
        // null, as in the tests that open without a station, and isUpDown carries the direction, 0
        // or 1 in these tests.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class).putExtra("name", name)
                .putExtra("line_no", lineNo).putExtra("stationName", station).putExtra("isUpDown", dir);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(BusWaitActivity.class, i).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the three slot texts with "|" so a single equals checks all of them at once, e.g.
     * "进站|2 站|4 站"; an empty slot shows ——.
     */
    private static String slots(Activity a) {
        return text(a, R.id.tv_busnum1) + "|" + text(a, R.id.tv_busnum2) + "|" + text(a, R.id.tv_busnum3);
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the row reflects the adapter's
     * current data even if the ListView has not laid it out.
     */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView_result);
        return list.getAdapter().getView(position, null, list);
    }

    private static String station(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView_result);
        // Returns an empty string while the adapter is unset or has too few rows, so station can
        // sit in a waitFor condition before the list loads without throwing.
        if (list.getAdapter() == null || list.getCount() <= position) {
            return "";
        }
        return ((TextView) row(a, position).findViewById(R.id.station_name)).getText().toString();
    }

    /**
     * Returns the first object in the server list key whose field, read as a string, equals value,
     * or null if none does; the tests call addProperty on the returned object to change server
     * data.
     */
    private static JsonObject data(String key, String field, String value) {
        for (JsonElement e : StandIn.server().list(key)) {
            // Throws NullPointerException if an element has no such field.
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Advances the main looper clock by the given seconds and runs each task that falls due in
     * that time, such as the refresh the tests reach with idle(10).
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the last ItemizedOverlay in the map's overlay list, or null when there is none; the
     * tests treat it as the overlay of buses.
     */
    private static ItemizedOverlay busOverlay(MapView map) {
        ItemizedOverlay last = null;
        for (Overlay o : map.getOverlays()) {
            last = o instanceof ItemizedOverlay ? (ItemizedOverlay) o : last;
        }
        return last;
    }

    @Test
    public void lineShowsItsStationsAndTheThreeNearestBusesKeepsRefreshingAndShowsThemOnTheMap() {
        BusWaitActivity a = open("1", "1路", "未来路", 0);
        // buses before 未来路 (7): at 7, past 5, past 3, at 2 — the nearest three fill the slots
        assertTrue(StandIn.waitFor(() -> slots(a).equals("进站|2 站|4 站")));
        // 1路 has 8 stations in this direction.
        assertEquals(8, ((ListView) a.findViewById(R.id.listView_result)).getCount());
        // The header joins the direction's first and last stations with →.
        assertEquals("火车站→东风南路", text(a, R.id.tv_start));
        assertTrue(StandIn.waitFor(() -> text(a, R.id.tv_count).startsWith("最近车辆定位于")));

        ((ViewGroup) row(a, 6).findViewById(R.id.linner_onstation)).getChildAt(0).performClick();
        // Tapping the first view of row 6's on-station strip, the row of 未来路, opens a dialog that
        // names the bus standing there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("车号：1004", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        dialog.dismiss();

        // The map button starts MapDisplayActivity with flag 0; the test builds that activity from
        // the same Intent.
        a.findViewById(R.id.btn_map).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(0, i.getIntExtra("flag", -1));
        MapDisplayActivity m = Robolectric.buildActivity(MapDisplayActivity.class, i).setup().get();
        // One second of looper time lets tasks posted while the map screen was set up run before
        // its overlays are read.
        idle(1);
        MapView map = m.findViewById(R.id.mapview);
        assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof LineOverlay));
        Point2D east = WGSTOGCJ02.transformaspoint2(113.664, 34.759); // the bus at 未来路
        // Taking the overlay centre as the midpoint of the westmost and eastmost buses, 2 × centre
        // − west gives the east x; busCenterWest(3) is the westmost bus halfway past station 3,
        // and the tolerance is one map unit.
        assertEquals(east.x, busOverlay(map).getCenter().x * 2 - busCenterWest(3), 1);

        // Moves bus 1002 from past station 5 to past station 6 in the server data.
        JsonObject bus = data("buses", "busNo", "1002");
        bus.addProperty("labelNo", 6);
        try {
            // Ten seconds of looper time reach the next refresh.
            idle(10);
            // 1002 is now 7 − 6 = 1 station away, so the middle slot changes while the others
            // stay.
            assertTrue(StandIn.waitFor(() -> slots(a).equals("进站|1 站|4 站")));
            // A further second lets the refreshed positions reach the open map screen before its
            // overlay is read.
            idle(1);
            // the broadcast of all buses (the one at 二七广场 too) redraws the map's buses
            assertEquals(east.x, busOverlay(map).getCenter().x * 2 - busCenterWest(2), 1);
        } finally {
            // Restores labelNo 5 even when an assertion failed.
            bus.addProperty("labelNo", 5);
        }
    }

    /** Mercator x of the westmost bus when it is halfway past station n (3) or at station n (2) of 1路. */
    private static double busCenterWest(int n) {
        // For n = 3 the longitude is the mean of 113.638 and 113.6445, i.e. 113.64125; every other
        // n takes 113.6315, the point the Javadoc gives for station 2; the latitude 34.759 is
        // shared.
        double lng = n == 3 ? (113.638 + 113.6445) / 2 : 113.6315;
        return WGSTOGCJ02.transformaspoint2(lng, 34.759).x;
    }

    @Test
    public void directionSwitchShowsTheOtherWayWithItsBuses() {
        BusWaitActivity a = open("1", "1路", "紫荆山", 0);
        // At 紫荆山 only two buses lie before it in direction 0, so the third slot shows ——.
        assertTrue(StandIn.waitFor(() -> slots(a).equals("1 站|2 站|——")));
        // The switch reverses the header and reloads the slots for the other direction.
        a.findViewById(R.id.btn_change).performClick();
        assertEquals("东风南路→火车站", text(a, R.id.tv_start));
        assertTrue(StandIn.waitFor(() -> slots(a).equals("2 站|——|——"))); // 1003 past 经三路 (3), 紫荆山 is 5
    }

    @Test
    public void detoursMarkTheirStationsAndSpecialLinesAreMarked() {
        BusWaitActivity a = open("2", "2路", "航海路", 1);
        // Rows 1 and 2 carry the detour suffix and row 3 does not.
        assertTrue(StandIn.waitFor(() -> station(a, 1).equals("东风路 (部分绕行)")));
        assertEquals("黄河路 (部分绕行)", station(a, 2));
        assertEquals("农业路", station(a, 3));
        // line_point stays hidden for 2路 and must become visible for 6路.
        assertEquals(View.GONE, a.findViewById(R.id.line_point).getVisibility());
        BusWaitActivity six = open("6", "6路", "金水路", 0);
        assertTrue(StandIn.waitFor(() -> six.findViewById(R.id.line_point).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anEmptyReplyDoesNotStopTheRefresh() {
        BusWaitActivity a = open("D1", "地铁1号线", "燕庄", 0); // no bus of the metro line reports: empty reply
        // Gives the first, empty reply time to be handled before any bus exists for D1.
        StandIn.settle(1500);
        // Adds a D1 bus past station 2 with direction, on-station flag, load rate and away all set
        // to 0.
        JsonObject bus = new JsonObject();
        bus.addProperty("busNo", "9001");
        bus.addProperty("lineNo", "D1");
        for (String k : new String[]{"isUpDown", "onStation", "fullRate", "away"}) {
            bus.addProperty(k, 0);
        }
        bus.addProperty("labelNo", 2);
        StandIn.server().list("buses").add(bus);
        try {
            // Had the empty reply stopped the refresh, no request would run in these ten seconds
            // and the first slot would stay empty.
            idle(10);
            assertTrue(StandIn.waitFor(() -> text(a, R.id.tv_busnum1).equals("2 站")));
        } finally {
            // Removed in finally so D1 has no reporting bus again afterwards.
            StandIn.server().list("buses").remove(bus);
        }
    }

    @Test
    public void openedWithoutAStationItWaitsAtTheNearestOne() {
        BusWaitActivity a = open("1", "1路", null, 0); // no stationNum, no station name
        // 金水路 (5) is nearest: the buses past 人民路 (3) and at 二七广场 (2)
        assertTrue(StandIn.waitFor(() -> slots(a).equals("2 站|3 站|——")));
    }

    @Test
    public void aNegativeLoadRateAndARoadWithoutSpeedStillShowTheBuses() {
        // A 6路 bus past station 2 whose fullRate is −1.
        JsonObject bus = new JsonObject();
        bus.addProperty("busNo", "6009");
        bus.addProperty("lineNo", "6");
        for (String k : new String[]{"isUpDown", "onStation", "away"}) {
            bus.addProperty(k, 0);
        }
        bus.addProperty("labelNo", 2);
        bus.addProperty("fullRate", -1);
        StandIn.server().list("buses").add(bus);
        // Only the path of GET_WAIT_BUS_LINE is kept, since endpoints are registered by path.
        String path = URI.create(NetUtils.GET_WAIT_BUS_LINE).getPath();
        // on returns the endpoint it replaces; registering null here fetches the current one,
        // which the wrapper below calls.
        StandInServer.Endpoint real = StandIn.server().on(path, null);
        // The wrapper forwards each request to the kept endpoint and empties every quoted
        // digit-only speed in its JSON text, e.g. "speed":"30" becomes "speed":"".
        StandIn.server().on(path, p -> real.answer(p).toString().replaceAll("\"speed\":\"\\d+\"", "\"speed\":\"\""));
        try {
            BusWaitActivity a = open("6", "6路", "金水路", 0); // a special line
            // All three slots must fill and line_point must show, so neither the negative rate nor
            // the empty speed may stop the screen.
            assertTrue(StandIn.waitFor(() -> slots(a).equals("2 站|3 站|4 站")
                    && a.findViewById(R.id.line_point).getVisibility() == View.VISIBLE));
            // Row 1, the second station, must hold exactly one view in linnerlayout with the
            // negative-rate bus in the data.
            assertEquals(1, ((ViewGroup) row(a, 1).findViewById(R.id.linnerlayout)).getChildCount());
        } finally {
            // Puts the kept endpoint back and removes the bus even when an assertion failed.
            StandIn.server().on(path, real);
            StandIn.server().list("buses").remove(bus);
        }
    }

    @Test
    public void aShakeBeforeTheLineHasStationsSpeaksWithoutCrashing() {
        // Saves voice as true before the activity is built.
        new CollectRms(RuntimeEnvironment.getApplication()).saveData("voice", "true");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered with the SensorManager shadow before the activity is
        // built, so the activity has a sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BusWaitActivity a = open("99", "99路", null, 0); // no such line: no stations
        View empty = ((MultiStateView) a.findViewById(R.id.multiStateView)).getView(MultiStateView.ViewState.EMPTY);
        assertTrue(StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // An x reading of 20 with 9.8 on z is sent to every listener as the shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{20, 0, 9.8f}).build());
        idle(1);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator shadow records the last vibration length; 500 ms shows the shake was
        // handled though the station list is empty.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void outOfServiceMessageShowsOnlyOutsideServiceHours() {
        // Edits the server's 1路 record; finally restores the two times and sets interval to 10
        // whatever it was.
        JsonObject line = data("lines", "lineNo", "1");
        String first = line.get("firstTime").getAsString(), last = line.get("lastTime").getAsString();
        // Minutes since midnight in the default time zone, e.g. 14:30 gives 870.
        int now = LocalTime.now().toSecondOfDay() / 60;
        try {
            // At 870, 870 + 60 = 930 < 1440, so service starts at 15:30 and now is before the
            // first departure; from 23:00 the sum reaches 1440 and the window 00:00 to an hour ago
            // puts now after the last departure.
            boolean beforeFirst = now + 60 < 1440; // else out of service after the last departure
            line.addProperty("firstTime", beforeFirst ? hhmm(now + 60) : "00:00");
            line.addProperty("lastTime", beforeFirst ? "23:59" : hhmm(now - 60));
            BusWaitActivity a = open("1", "1路", "火车站", 0); // out of service: no bus
            View msg = a.findViewById(R.id.tv_waitmsg);
            assertTrue(StandIn.waitFor(() -> msg.getVisibility() == View.VISIBLE));
            // The first departure moves an hour back, clamped at 00:00, and the interval of 1440
            // minutes leaves no departure later today, yet the line is in service, so the message
            // must hide after the next refresh.
            line.addProperty("firstTime", hhmm(Math.max(now - 60, 0))); // in service, no departure left
            line.addProperty("lastTime", "23:59");
            line.addProperty("interval", 1440);
            idle(10);
            assertTrue(StandIn.waitFor(() -> msg.getVisibility() == View.GONE));
        } finally {
            line.addProperty("firstTime", first);
            line.addProperty("lastTime", last);
            line.addProperty("interval", 10);
        }
    }

    /**
     * Formats minutes since midnight as HH:MM, e.g. 930 gives 15:30; the callers keep the value
     * between 0 and 1439.
     */
    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    @Test
    public void watchedStationIsSentStoredAndListedInTheSavedWaits() {
        BusWaitActivity line = open("1", "1路", "未来路", 0);
        // Waits for all 8 stations before the watch button is used.
        assertTrue(StandIn.waitFor(() -> ((ListView) line.findViewById(R.id.listView_result)).getCount() == 8));
        line.findViewById(R.id.btn_wait_add).performClick();
        // The watch button starts AlarmInsertActivity; the test builds it from that Intent.
        Activity add = Robolectric.buildActivity(AlarmInsertActivity.class, shadowOf(line).getNextStartedActivity())
                .setup().get();
        assertTrue(StandIn.texts(add).contains("添加候车关注"));
        ((ListView) add.findViewById(R.id.listView_result)).getAdapter().getView(1, null, null).performClick();
        // Tapping the station row at position 1 opens a dialog; its ListView is searched for in
        // the decor view and item 0 is chosen.
        ListView tags = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tags.performItemClick(null, 0, 0);
        // The choice must add a waitAttentions record for 二七广场 on the server with stationNum 2.
        assertTrue(StandIn.waitFor(() -> data("waitAttentions", "stationName", "二七广场") != null));
        assertEquals("2", data("waitAttentions", "stationName", "二七广场").get("stationNum").getAsString());

        // The search screen's saved-waits button starts BuswaitCollectActivity, which lists the
        // watch as line and station.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btn_buswaitCollect).performClick();
        Activity saved = Robolectric.buildActivity(BuswaitCollectActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().get();
        assertTrue(StandIn.texts(saved).contains("1路  二七广场"));
        ((ListView) saved.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Tapping the saved row starts a screen with stationName 二七广场.
        assertEquals("二七广场", shadowOf(saved).getNextStartedActivity().getStringExtra("stationName"));
    }

    /**
     * Depth-first search for the first ListView among the group's descendants, or null if none;
     * the group itself is not tested, and a ListView found is returned without looking inside it.
     */
    private static ListView find(ViewGroup group) {
        for (int k = 0; k < group.getChildCount(); k++) {
            View v = group.getChildAt(k);
            ListView found = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
