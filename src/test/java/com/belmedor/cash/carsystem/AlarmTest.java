/*
 * Tests get-off reminders and boarding reminders. A get-off reminder notifies when the device
 * comes within its distance of a station, and a boarding reminder notifies when a bus on the line
 * is a set number of stations before the chosen station. Screens are built with Robolectric,
 * reminders are read back from FinalDb, and the device position is set through StandIn.locate.
 * Notifications are read as "title:text" strings from the NotificationManager shadow. Timed work
 * on the main looper runs only as the tests advance it with idle. addBus changes the shared bus
 * data, and removeBus undoes the change after each test.
 */
package com.belmedor.cash.carsystem;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.belmedor.cash.carsystem.activity.AlarmGetoffActivity;
import com.belmedor.cash.carsystem.activity.AlarmGetonActivity;
import com.belmedor.cash.carsystem.activity.AlarmInsertActivity;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.bean.LineStationInfo;
import com.belmedor.cash.carsystem.service.AlarmGetoff;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 get-off reminders and J12 boarding reminders. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private FinalDb db;
    private JsonObject addedBus;

    @Before
    public void setUp() {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandIn.locateHome();
        new CollectRms(app).saveData("cityId", "1");
        // the location client of an earlier test's application is stale: start one for this application
        LocationUtil.disposeLoction();
        LocationUtil.startLoction(app);
        idle(100);
        db = FinalDb.create(app);
    }

    @Test
    public void getoffReminderFromLineStationsFiresInsideItsDistanceOnly() {
        // alarmflag 1 opens the insert screen in get-off mode. The tapped row is the eighth
        // station of 1路 up, and it is checked below as id 1008.
        Activity insert = insert(new Intent().putExtra("alarmflag", 1));
        assertTrue(StandIn.texts(insert).contains("添加下车提醒"));
        tapRow(insert, R.id.listView_result, 7);
        assertEquals("添加下车提醒成功,可在下车提醒中查看", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertTrue(insert.isFinishing());
        // The insert screen started the AlarmGetoff service; startGetoff asserts that and runs it.
        startGetoff(shadowOf(app).getNextStartedService());
        locateNear(113.6705 - 0.008, 34.759); // about 730 m west of 东风南路
        // At 34.759° latitude, 0.004° of longitude is about 0.004 × 111.32 km × cos 34.759° ≈ 366
        // m. Nothing fires at about 730 m but it fires at about 370 m, so the saved distance lies
        // between the two. Each step advances 16 s of looper time before the notices are read.
        idle(16000);
        assertEquals(Collections.emptyList(), notices());
        locateNear(113.6705 - 0.004, 34.759); // about 370 m
        idle(16000);
        assertEquals(Arrays.asList("下车提醒:东风南路到了"), notices());
        // Firing also turns the reminder's switch off, so it notifies once.
        assertEquals("false", db.findById("1008", AlarmGetoffInfo.class).getAlarmSwitch());
    }

    @Test
    public void bothRemindersAreSetFromTheLineScreensSelectedStation() {
        addBus(2, 0); // between 二七广场 and 紫荆山
        Intent open = new Intent(app, BusWaitActivity.class).putExtra("name", "地铁1号线").putExtra("line_no", "D1")
                .putExtra("stationName", "紫荆山").putExtra("isUpDown", 0);
        BusWaitActivity line = Robolectric.buildActivity(BusWaitActivity.class, open).setup().get();
        // The line screen loads its five stations from the network, so the test waits for them.
        assertTrue(StandIn.waitFor(() -> ((ListView) line.findViewById(R.id.listView_result)).getCount() == 5));
        View selected = row(line, R.id.listView_result, 2);
        // With the bus just before the selected station, the selected row's boarding button leads
        // to a notice for 紫荆山.
        selected.findViewById(R.id.tv_geton).performClick();
        assertTrue(StandIn.waitFor(() -> !notices().isEmpty()));
        assertEquals(Arrays.asList("上车提醒:紫荆山车辆即将到站"), notices());
        selected.findViewById(R.id.tv_getoff).performClick();
        // The get-off button opens the insert screen, and tapping its row 2 saves 紫荆山 under id
        // 1004.
        Intent next = shadowOf(line).getNextStartedActivity();
        Activity insert = Robolectric.buildActivity(AlarmInsertActivity.class, next).setup().get();
        tapRow(insert, R.id.listView_result, 2);
        assertEquals("紫荆山", db.findById("1004", AlarmGetoffInfo.class).getStationName());
    }

    @Test
    public void getoffListChangesDistanceSwitchesOffAndDeletes() {
        saveGetoff("1008", "东风南路", 113.6705, "true");
        saveGetoff("1007", "未来路", 113.664, "true");
        AlarmGetoffActivity list = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        assertTrue(StandIn.texts(list).contains("东风南路\n"));
        assertTrue(StandIn.texts(list).contains("提醒距离: 500米"));
        View row = row(list, R.id.lv_alarm, 0);
        row.findViewById(R.id.tv_distance_select_layout).performClick();
        // Item 4 of the distance dialog stores 2500, and the 10 ms idle lets the change be saved
        // before it is read.
        listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 4, 4);
        idle(10);
        assertEquals("2500", db.findById("1008", AlarmGetoffInfo.class).getDistance());
        row.findViewById(R.id.btn_switch).performClick();
        assertEquals("false", db.findById("1008", AlarmGetoffInfo.class).getAlarmSwitch());
        row.findViewById(R.id.tv_delete).performClick();
        // Deleting goes through the confirm dialog's first button, after which only the other
        // reminder remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_button1).performClick();
        assertEquals(null, db.findById("1008", AlarmGetoffInfo.class));
        assertEquals(1, db.findAll(AlarmGetoffInfo.class).size());
    }

    @Test
    public void recycledGetoffRowDoesNotSwitchTheReminderItShowedBefore() {
        saveGetoff("1008", "东风南路", 113.6705, "true");
        saveGetoff("1007", "未来路", 113.664, "false");
        AlarmGetoffActivity list = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_alarm);
        // Builds row 0, then rebinds the same view to row 1, whose switch is off. The first
        // reminder must stay on, so rebinding a view must not write to the reminder it showed
        // before.
        View view = lv.getAdapter().getView(0, null, lv);
        lv.getAdapter().getView(1, view, lv);
        assertEquals("true", db.findById("1008", AlarmGetoffInfo.class).getAlarmSwitch());
    }

    @Test
    public void getoffServiceNotifiesEveryReminderInRangeInOnePass() {
        saveGetoff("1008", "东风南路", 113.6705, "true");
        saveGetoff("1007", "未来路", 113.664, "true");
        // 113.66725 lies midway between the two stations: 0.00325° of longitude, about 297 m, from
        // each, inside both 500 m distances.
        locateNear(113.66725, 34.759); // about 300 m from each
        // The position is set and 10.1 s pass before the service starts, then 5 s more; both
        // reminders must have notified by then.
        idle(10100);
        startGetoff(new Intent(app, AlarmGetoff.class));
        idle(5000);
        assertEquals(2, notices().size());
    }

    @Test
    public void stoppedGetoffServiceNoLongerChecks() {
        saveGetoff("1008", "东风南路", 113.6705, "true");
        // The service is created, started and destroyed at once. Even with the device on the
        // station, nothing has been notified 20 s later.
        startGetoff(new Intent(app, AlarmGetoff.class)).destroy();
        locateNear(113.6705, 34.759);
        idle(20000);
        assertEquals(Collections.emptyList(), notices());
    }

    @Test
    public void boardingReminderPollsUntilABusIsThatManyStationsAway() {
        addBus(1, 1); // two stations before 紫荆山
        Intent open = new Intent(app, BusWaitActivity.class).putExtra("name", "地铁1号线").putExtra("line_no", "D1")
                .putExtra("isUpDown", 0);
        BusWaitActivity line = Robolectric.buildActivity(BusWaitActivity.class, open).setup().get();
        assertTrue(StandIn.waitFor(() -> ((ListView) line.findViewById(R.id.listView_result)).getCount() == 5));
        line.findViewById(R.id.btn_geton_add).performClick();
        Activity insert = Robolectric.buildActivity(AlarmInsertActivity.class, shadowOf(line).getNextStartedActivity())
                .setup().get();
        assertTrue(StandIn.texts(insert).contains("添加上车提醒"));
        // Row 2 of the boarding insert screen is 紫荆山. With the count saved by default, the bus two
        // stations away has not notified after 1.5 s.
        tapRow(insert, R.id.listView_result, 2);
        assertEquals("添加上车提醒成功,可在上车提醒中查看", ShadowToast.getTextOfLatestToast());
        StandIn.settle(1500);
        assertEquals(Collections.emptyList(), notices());

        AlarmGetonActivity list = Robolectric.buildActivity(AlarmGetonActivity.class).setup().get();
        assertTrue(StandIn.texts(list).contains("紫荆山\n地铁1号线  开往:会展中心\n"));
        row(list, R.id.lv_alarm, 0).findViewById(R.id.tv_stationcount_select_layout).performClick();
        listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 1); // 2站
        // Choosing 2 stations stores stationCount 2, which matches the bus's distance, so a later
        // poll notifies and switches the reminder off.
        assertEquals(2, db.findAll(AlarmGetonInfo.class).get(0).getStationCount());
        StandIn.settle(1000); // the poll the shown row's switch started has its answer
        idle(10000);
        assertTrue(StandIn.waitFor(() -> !notices().isEmpty()));
        assertEquals(Arrays.asList("上车提醒:紫荆山车辆即将到站"), notices());
        assertEquals(false, db.findAll(AlarmGetonInfo.class).get(0).getAlarmSwitch());
    }

    @Test
    public void boardingReminderPollsOnlyInsideItsSavedTimeRangeStartIncluded() throws Exception {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) >= 50) {
            // From second 50 onward this sleeps into the next minute, for example 55 → 6 s →
            // second 1, so the minute read below holds while the test runs.
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        // Minute of the day, for example 14:30 → 870.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // a window that starts now (or ends now, in the day's last minute) and one that does not hold now
        int from = Math.min(minute, 23 * 60 + 58);
        // At 870 the windows are 870–871 and 871–872. At 1439 (23:59) they are 1438–1439 and
        // 1436–1437, and at 1437 they are 1437–1438 and 1434–1435.
        int other = minute < 23 * 60 + 57 ? minute + 1 : minute - 3;
        addBus(1, 1);
        saveGeton("二七广场", 2, 1); // the bus is one station before it
        saveGeton("紫荆山", 3, 2); // two stations before it
        // Both counts match the bus's position, so only the time windows decide which reminder
        // notifies.
        AlarmGetonActivity list = Robolectric.buildActivity(AlarmGetonActivity.class).setup().get();
        setTimeRange(row(list, R.id.lv_alarm, 0), from, from + 1);
        setTimeRange(row(list, R.id.lv_alarm, 1), other, other + 1);
        // The start time is stored as zero-padded hours and minutes, for example 870 → 14:30.
        assertEquals(String.format("%02d:%02d", from / 60, from % 60), db.findAll(AlarmGetonInfo.class).get(0).getStartTime());
        row(list, R.id.lv_alarm, 0).findViewById(R.id.btn_switch).performClick();
        row(list, R.id.lv_alarm, 1).findViewById(R.id.btn_switch).performClick();
        assertTrue(StandIn.waitFor(() -> !notices().isEmpty()));
        StandIn.settle(1000);
        // Only the reminder whose window starts at the current minute notifies, so a window's
        // start minute counts as inside it.
        assertEquals(Arrays.asList("上车提醒:二七广场车辆即将到站"), notices());
    }

    @Test
    public void insertScreensRefuseADuplicateAndASixthReminder() {
        Activity getoff = insert(new Intent().putExtra("alarmflag", 1));
        tapRow(getoff, R.id.listView_result, 0);
        tapRow(getoff, R.id.listView_result, 0);
        assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
        // Rows 1 to 4 bring the count to five, and row 5 is refused as a sixth, so five are saved.
        for (int i = 1; i <= 5; i++) {
            tapRow(getoff, R.id.listView_result, i);
        }
        assertEquals("下车提醒不能超过五个", ShadowToast.getTextOfLatestToast());
        assertEquals(5, db.findAll(AlarmGetoffInfo.class).size());

        Activity geton = insert(new Intent().putExtra("alarmflag", 0).putExtra("linename", "地铁1号线")
                .putExtra("isupdown", 0).putExtra("line_no", "D1"));
        tapRow(geton, R.id.listView_result, 0);
        tapRow(geton, R.id.listView_result, 0);
        assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 4; i++) {
            tapRow(geton, R.id.listView_result, i);
        }
        // With five saved, tapping row 0 again shows the limit message, not the duplicate one, so
        // the limit is checked first.
        tapRow(geton, R.id.listView_result, 0);
        assertEquals("上车提醒不能超过五个", ShadowToast.getTextOfLatestToast());
        assertEquals(5, db.findAll(AlarmGetonInfo.class).size());
    }

    // -- helpers --

    /** AlarmInsertActivity with the stations of 1路 up (or of the metro line for line_no D1). */
    private Activity insert(Intent extras) {
        // Uses line "1" unless the extras name a line, and passes that line's up stations as the
        // stations extra.
        String lineNo = extras.hasExtra("line_no") ? extras.getStringExtra("line_no") : "1";
        Intent intent = new Intent(app, AlarmInsertActivity.class).putExtras(extras).putExtra("stations", stations(lineNo));
        return Robolectric.buildActivity(AlarmInsertActivity.class, intent).setup().get();
    }

    private static ArrayList<LineStationInfo> stations(String lineNo) {
        // Builds every station by id first, then follows the matching line's up list in order. An
        // id with no station becomes a null entry.
        Map<String, LineStationInfo> byId = new HashMap<>();
        for (JsonElement e : StandIn.server().list("stations")) {
            JsonObject station = e.getAsJsonObject();
            LineStationInfo info = new LineStationInfo();
            info.setStationId(station.get("stationId").getAsString());
            info.setStationName(station.get("stationName").getAsString());
            info.setLat(station.get("lat").getAsDouble());
            info.setLng(station.get("lng").getAsDouble());
            byId.put(info.getStationId(), info);
        }
        ArrayList<LineStationInfo> list = new ArrayList<>();
        for (JsonElement line : StandIn.server().list("lines")) {
            if (line.getAsJsonObject().get("lineNo").getAsString().equals(lineNo)) {
                line.getAsJsonObject().getAsJsonArray("up").forEach(id -> list.add(byId.get(id.getAsString())));
            }
        }
        return list;
    }

    private static View row(Activity activity, int listId, int position) {
        ListView lv = activity.findViewById(listId);
        // Builds a fresh row with no convertView, so clicks reach that position's listeners
        // without the ListView laying out.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void tapRow(Activity activity, int listId, int position) {
        row(activity, listId, position).performClick();
    }

    private static ListView listIn(Dialog dialog) {
        return listIn(dialog.getWindow().getDecorView());
    }

    private static ListView listIn(View view) {
        // Searches depth first and returns the first ListView among the descendants before testing
        // the view itself; it returns null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    private static void setTimeRange(View row, int from, int to) {
        row.findViewById(R.id.tv_time_select_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker start = dialog.findViewById(R.id.timePicker1);
        TimePicker end = dialog.findViewById(R.id.timePicker2);
        // Minutes of the day are split into hour and minute, for example 870 → 14 and 30.
        start.setCurrentHour(from / 60);
        start.setCurrentMinute(from % 60);
        end.setCurrentHour(to / 60);
        end.setCurrentMinute(to % 60);
        dialog.findViewById(R.id.base_dialog_button1).performClick();
    }

    private ServiceController<AlarmGetoff> startGetoff(Intent intent) {
        assertEquals(AlarmGetoff.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(AlarmGetoff.class, intent).create().startCommand(0, 1);
    }

    /** Puts the device at a WGS-84 point; the location client reports it as GCJ-02 like the real one. */
    private static void locateNear(double lng, double lat) {
        // gcj2wgs of a point gives roughly the point minus the GCJ-02 offset. So twice the point
        // minus that result is roughly the point plus the offset, which is its GCJ-02 position.
        Map<String, Double> back = WGSTOGCJ02.gcj2wgs(lng, lat);
        StandIn.locate(lat * 2 - back.get("lat"), lng * 2 - back.get("lon"), "郑州市", "金水区");
    }

    private void saveGetoff(String stationId, String name, double lng, String on) {
        AlarmGetoffInfo info = new AlarmGetoffInfo();
        info.setStationId(stationId);
        info.setStationName(name);
        info.setLng(lng);
        // Every saved get-off reminder sits at latitude 34.759 with a 500 m distance, matching the
        // positions the tests use.
        info.setLat(34.759);
        info.setDistance("500");
        info.setAlarmSwitch(on);
        db.save(info);
    }

    /** A reminder on 地铁1号线 up. */
    private static AlarmGetonInfo geton(String station, int stationNum, int stationCount) {
        AlarmGetonInfo info = new AlarmGetonInfo();
        info.setCityId("1");
        info.setLineNo("D1");
        info.setLineName("地铁1号线");
        info.setStationName(station);
        info.setStationNum(stationNum);
        info.setStationCount(stationCount);
        info.setOrientationInfo("会展中心");
        // The window covers the whole day, so only the bus position decides unless a test changes
        // the window.
        info.setStartTime("00:00");
        info.setEndTime("23:59");
        return info;
    }

    private void saveGeton(String station, int stationNum, int stationCount) {
        db.save(geton(station, stationNum, stationCount));
    }

    /** A train of 地铁1号线 up in the stand-in's bus data, for this test only (the line has none). */
    private void addBus(int labelNo, int onStation) {
        JsonObject bus = new JsonObject();
        bus.addProperty("busNo", "9101");
        bus.addProperty("lineNo", "D1");
        bus.addProperty("isUpDown", 0);
        bus.addProperty("labelNo", labelNo);
        bus.addProperty("onStation", onStation);
        bus.addProperty("fullRate", 3);
        bus.addProperty("away", 0);
        // The bus goes into the shared data, and addedBus lets removeBus take it out after the
        // test so later tests see the line without it.
        StandIn.server().data.getAsJsonArray("buses").add(bus);
        addedBus = bus;
    }

    @After
    public void removeBus() {
        if (addedBus != null) {
            StandIn.server().data.getAsJsonArray("buses").remove(addedBus);
        }
    }

    private List<String> notices() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification becomes "title:text", the form the assertions compare.
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ":" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private static void idle(long millis) {
        // Advances the main looper clock by the given milliseconds, running every task that falls
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
