/*
 * Robolectric tests cover opening a push notification. open sends the NOTIFICATION_OPENED
 * broadcast to the app's own package, with a JSON extra that holds type, title and an info JSON
 * string. It then idles the main looper so the receiver runs, checks the started activity's class
 * and new-task flag, and returns that intent. Types 1 to 6 each lead to their own screen, with
 * fields from info copied into its extras.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.NotificationActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.dialog.LogOutDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: an opened push notification opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** J25: the reply to a feedback (type 6) opens the dialog screen quoting the feedback and the reply. */
    @Test
    public void feedbackReplyOpensTheDialog() throws Exception {
        // Type 6 starts LogOutDialog. Its content must contain the time and the feedback, and end
        // with the reply.
        Intent opened = open(6, "回复", new JSONObject().put("time", "2024-05-06 09:30")
                .put("message", "到站时间不准").put("replayContent", "已校准车辆定位"), LogOutDialog.class);
        Activity dialog = Robolectric.buildActivity(LogOutDialog.class, opened).setup().get();
        assertEquals("感谢您提出的意见反馈", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        String content = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content.contains("2024-05-06 09:30") && content.contains("到站时间不准") && content.endsWith("已校准车辆定位"));
    }

    /** Types 1-5 each open their screen with the push's data (type 3 failed: no new task from the receiver). */
    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // One notice JSON serves types 2 to 5, so the same field lands in different extras by
        // type: noticeboardContent becomes line_no, uri or schoolId, and noticeboardStime becomes
        // time.
        JSONObject notice = new JSONObject().put("noticeboardContent", "K1").put("noticeboardStime", "2024-05-06");
        assertEquals("http://example.com/a",
                open(1, "活动", new JSONObject().put("url", "http://example.com/a"), WebActivity.class).getStringExtra("uri"));
        assertEquals("2024-05-06", open(2, "公告", notice, NotificationActivity.class).getStringExtra("time"));
        Intent line = open(3, "1路", notice, BusWaitActivity.class);
        assertEquals("K1", line.getStringExtra("line_no"));
        assertEquals("1路", line.getStringExtra("name"));
        assertEquals("K1", open(4, "新闻", notice, WebActivity.class).getStringExtra("uri"));
        assertEquals("K1", open(5, "校巴", notice, SchoolBusServiceActivity.class).getStringExtra("schoolId"));
    }

    /** Sends the opened-notification broadcast with the push's JSON; returns the screen started, checked by type. */
    private static Intent open(int type, String title, JSONObject info, Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA",
                new JSONObject().put("type", type).put("title", title).put("info", info.toString()).toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing opened for type " + type, started != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The flag is required because the activity is started from a receiver, which is not an
        // activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }
}
