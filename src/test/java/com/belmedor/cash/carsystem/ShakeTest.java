/*
 * Drives the shake tab and its history under Robolectric, using a fake accelerometer and the
 * StandIn server's shakeDraws, shakeHis and shakePrizes data. setUp empties the draw and history
 * lists, so each test counts server draws from zero. shake() sends a jolt, waits until the server
 * has recorded one more draw, then reads the prize card's title. When logged in, wins go to the
 * server history and update the stored ability; when logged out, goods go to a local FinalDb
 * table. The history screen reads whichever of the two applies.
 */
package com.belmedor.cash.carsystem;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.ShakeItOffHistoryActivity;
import com.belmedor.cash.carsystem.bean.ShakeHisBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the shake tab and its history. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private StandInServer server;
    private Application app;
    private CollectRms rms;

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        rms = new CollectRms(app);
        // Fresh arrays replace the shared lists, so counts of draws and history entries start at
        // zero in every test.
        server.data.add("shakeDraws", new JsonArray());
        server.data.add("shakeHis", new JsonArray());
        StandIn.locateHome();
    }

    /** J24 logged in: a hard shake vibrates, draws the city's first prize (ability) and shows it in the history. */
    @Test
    public void shakeWinsAbilityAndHistoryShowsIt() {
        // Logs in as the first server user; the assertions expect the ability to rise by 10.
        JsonObject user = server.list("users").get(0).getAsJsonObject();
        rms.saveData("uid", user.get("id").getAsString());
        int ability = user.get("ability").getAsInt() + 10;
        MainActivity main = shakeTab();
        assertEquals("恭喜获得能量值", shake(main));
        // Reads the duration the shadow vibrator last received; the shake must vibrate for 400 ms.
        assertEquals(400, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(String.valueOf(ability), rms.loadData("ability"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must announce the new ability, with the value as a string extra.
        assertEquals(Constants.updateAbilityMeFragment, sent.get(sent.size() - 1).getAction());
        assertEquals(String.valueOf(ability), sent.get(sent.size() - 1).getStringExtra("ability"));

        main.findViewById(R.id.iv_shake_his).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShakeItOffHistoryActivity.class.getName(), next.getComponent().getClassName());
        ShakeItOffHistoryActivity his = Robolectric.buildActivity(ShakeItOffHistoryActivity.class, next).setup().get();
        // frame() goes first in the condition so the list can lay out before its texts are read.
        assertTrue(StandIn.waitFor(() -> frame() && StandIn.texts(his).contains("能量值+10，继续加油！")));
    }

    /** Logged out: an ability prize gives nothing, goods are kept in the local history, which a long press clears. */
    @Test
    public void loggedOutGoodsGoToLocalHistory() {
        rms.removeData("uid");
        // The local history table is emptied first, because FinalDb data can persist between tests
        // in the same process.
        FinalDb db = FinalDb.create(app, "shakeHis.db");
        db.deleteAll(ShakeHisBean.class);
        MainActivity main = shakeTab();
        assertEquals("很遗憾", shake(main));
        // An ability prize while logged out must not be written to the local history.
        assertEquals(0, db.findAll(ShakeHisBean.class).size());
        // Lets 1.5 seconds of main-looper time pass before the second shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("合记烩面5元代金券", shake(main));
        assertEquals(1, db.findAll(ShakeHisBean.class).size());
        // Both shakes reach the server as draws, but with no uid nothing goes to the server
        // history.
        assertEquals(2, server.list("shakeDraws").size());
        assertEquals(0, server.list("shakeHis").size());

        ShakeItOffHistoryActivity his = Robolectric.buildActivity(ShakeItOffHistoryActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> frame() && StandIn.texts(his).contains("合记烩面5元代金券")));
        longPressAndConfirm(his, 0);
        assertEquals(0, db.findAll(ShakeHisBean.class).size());
    }

    /** An answer without a state (an error object) is told as a network error, and the next shake draws again. */
    @Test
    public void answerWithoutStateLetsTheNextShakeDraw() {
        rms.removeData("uid");
        String gift = NetUtils.shake_get_gift;
        // Registers a path that answers with an error object that has no state field.
        server.on("/test/busy", p -> "{\"error\":\"busy\"}");
        MainActivity main = shakeTab();
        try {
            // shake_get_gift is a static field, so it is pointed at the error path only inside try
            // and restored in finally.
            NetUtils.shake_get_gift = server.base + "/test/busy";
            jolt(main);
            assertTrue(StandIn.waitFor(() -> "网络异常，请稍候再试...".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            NetUtils.shake_get_gift = gift;
        }
        // After the error a normal shake must draw again.
        assertEquals("很遗憾", shake(main));
    }

    /** Logged in: the server's history, newest first; long press deletes one, the toolbar icon clears the rest. */
    @Test
    public void serverHistoryDeletesOneThenAll() {
        rms.saveData("uid", "2");
        his("2", "91", "公交卡充值券10元");
        his("2", "92", "合记烩面5元代金券");
        // An entry for user 3 checks that only the logged-in user's entries are listed and
        // cleared.
        his("3", "93", "合记烩面5元代金券");
        ShakeItOffHistoryActivity activity = Robolectric.buildActivity(ShakeItOffHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcv_shake_his);
        assertTrue(StandIn.waitFor(() -> frame() && list.getChildCount() == 2));
        TextView first = list.getChildAt(0).findViewById(R.id.tv_shake_title);
        // The newest entry, id 92, comes first.
        assertEquals("合记烩面5元代金券", first.getText().toString());

        longPressAndConfirm(activity, 0);
        assertTrue(StandIn.waitFor(() -> server.list("shakeHis").size() == 2));
        // After deleting the first row, entries 91 and 93 remain, with 91 listed first in the
        // server data.
        assertEquals("91", server.list("shakeHis").get(0).getAsJsonObject().get("id").getAsString());
        activity.findViewById(R.id.iv_shake_del).performClick();
        assertEquals("确定清空历史列表？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIn.waitFor(() -> server.list("shakeHis").size() == 1));
        // Clearing all removes only user 2's remaining entry, leaving user 3's.
        assertEquals("3", server.list("shakeHis").get(0).getAsJsonObject().get("userId").getAsString());
    }


    /** Lets a frame pass (layout runs on the choreographer's frames). */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Always returns true, so it can run inside a waitFor condition chained with &&.
        return true;
    }

    private MainActivity shakeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the tab is opened, so it exists when the tab looks it
        // up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main.findViewById(R.id.rb_dingzhigongjiao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Shakes the device past the threshold and returns the title of the card that drops in. */
    private String shake(MainActivity main) {
        int draws = server.list("shakeDraws").size();
        jolt(main);
        // Waits for the server to record a new draw, then settles so the card's title is set
        // before it is read.
        assertTrue(StandIn.waitFor(() -> server.list("shakeDraws").size() > draws));
        StandIn.settle(300);
        return ((TextView) main.findViewById(R.id.tv_shake_title)).getText().toString();
    }

    /** A jolt past the threshold. */
    private static void jolt(MainActivity main) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends one event with the current timestamp; the y value of 35 carries the jolt next to a
        // z near gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(System.nanoTime()).setValues(new float[]{2f, 35f, 9.8f}).build());
    }

    private void longPressAndConfirm(ShakeItOffHistoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_shake_his);
        list.getChildAt(position).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In these dialogs the negative button confirms; the tests check the deletion after it is
        // clicked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void his(String userId, String id, String title) {
        for (JsonElement e : server.list("shakePrizes")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                // Copies the matching prize so the added history entry does not share a JSON
                // object with the prize list.
                JsonObject won = e.getAsJsonObject().deepCopy();
                won.addProperty("id", id);
                won.addProperty("userId", userId);
                // The day digit comes from the id's second character, so "91" and "92" get
                // different times and "92" counts as newer.
                won.addProperty("shakeTime", "2024-05-0" + id.charAt(1) + " 08:00");
                server.list("shakeHis").add(won);
            }
        }
    }
}
