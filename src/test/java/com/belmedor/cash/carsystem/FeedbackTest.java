/*
 * Robolectric tests drive the feedback form, the help list, the voice setting and three info
 * screens against a local server, then check both what the screens show and what the server
 * recorded. setUp gets the server and the application and stores user id "7", so a submitted
 * feedback is expected to carry that user. Photo tests go through pick, which writes image files,
 * runs the photo picker with the intent the form started and hands its result back, and remove,
 * which confirms a deletion through the dialog. Tests that point a static NetUtils address
 * elsewhere put it back in a finally block so the changed address does not outlive the test.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.AboutUsActivity;
import com.belmedor.cash.carsystem.activity.FuwuTiaokuanActivity;
import com.belmedor.cash.carsystem.activity.OpinionActivity;
import com.belmedor.cash.carsystem.activity.SeekHelpActivity;
import com.belmedor.cash.carsystem.activity.SystemSetActivity;
import com.belmedor.cash.carsystem.activity.WaitingActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.bean.UploadPhotoBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;

import me.iwf.photopicker.PhotoPickerActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J22 feedback and help, J23 settings and info screens. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Handle for reading the server's stored lists and registering endpoints; set anew in setUp.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        // Obtained before any activity is built, so requests the screens make in a test reach it.
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        // Stored so the feedback test can expect userId "7" in the record the server keeps.
        new CollectRms(app).saveData("uid", "7");
    }

    /** J22: category, text, two photos uploaded, one removed; the feedback is stored with the other photo's id. */
    @Test
    public void feedbackIsStoredWithItsPhotos() throws Exception {
        // setup() runs create, start and resume, so the form's views exist before they are
        // clicked.
        OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        activity.findViewById(R.id.rb_product).performClick();
        ((EditText) activity.findViewById(R.id.et_question_describe)).setText("到站时间比实际晚了五分钟左右");
        // The counter is typed characters over a 200 limit; the sentence above has 14 characters,
        // hence "14/200".
        assertEquals("14/200", text(activity, R.id.tv_question_mark_num));
        pick(activity, "a.jpg", "b.jpg");
        // Two photos of a limit of four.
        assertEquals("2/4", text(activity, R.id.tv_photo_num));
        // the two uploads run side by side: the grid shows them in the order their answers came
        GridView grid = activity.findViewById(R.id.gv_photo);
        // Which file lands at position 0 depends on which upload answered first, so the test
        // removes whatever sits there rather than a named file.
        String removed = ((UploadPhotoBean) grid.getAdapter().getItem(0)).getId();
        String kept = ((UploadPhotoBean) grid.getAdapter().getItem(1)).getId();

        // Removing one of the two photos drops the counter from "2/4" to "1/4".
        remove(activity, 0);
        assertEquals("1/4", text(activity, R.id.tv_photo_num));
        // The removal is checked on the server: only the removed photo's record gains a "deleted"
        // field, polled because the request runs in the background.
        assertTrue(StandIn.waitFor(() -> photo(removed).has("deleted")));
        assertFalse(photo(kept).has("deleted"));

        // Counting first lets the new record be found at index feedbacks even when earlier tests
        // stored feedback.
        int feedbacks = server.list("feedbacks").size();
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(StandIn.waitFor(() -> server.list("feedbacks").size() > feedbacks));
        JsonObject stored = server.list("feedbacks").get(feedbacks).getAsJsonObject();
        // The product category is expected to be sent as msgId "1".
        assertEquals("1", stored.get("msgId").getAsString());
        assertEquals("7", stored.get("userId").getAsString());
        assertEquals("到站时间比实际晚了五分钟左右", stored.get("msg").getAsString());
        // The expected imgIds holds only the kept photo, so the removed one must not be sent.
        JsonArray ids = new JsonArray();
        ids.add(kept);
        assertEquals(ids, stored.get("imgIds"));
        // A successful submission closes the form.
        assertTrue(StandIn.waitFor(activity::isFinishing));
    }

    /** An upload refused by the server, one answered without a state and one lost on the network still end the batch. */
    @Test
    public void failedUploadsEndTheBatchWithItsOtherPhotos() throws Exception {
        // Kept so the finally block can restore the static address.
        String upload = NetUtils.UPLOAD_PHOTO;
        // pick writes each file's content as "image " plus its name, so decoding fileImgs gives
        // for example "image lost.jpg" and the reply is chosen by that suffix.
        server.on("/test/uploadImg.php", p -> {
            String image = new String(Base64.getDecoder().decode(p.get("fileImgs")), "UTF-8");
            // Throwing makes the lost.jpg request fail, the network case named above the test.
            if (image.endsWith("lost.jpg")) {
                throw new java.io.IOException("lost");
            }
            // busy.jpg gets a reply with no state, refused.jpg gets state "false", and any other
            // file succeeds with its content as id; substring(6) drops the "image " prefix, so
            // "image a.jpg" gives a path ending in "/test/upload/a.jpg".
            return image.endsWith("busy.jpg") ? "{\"message\":\"busy\"}" : image.endsWith("refused.jpg")
                    ? "{\"state\":\"false\"}" : "{\"state\":\"true\",\"id\":\"" + image
                    + "\",\"path\":\"" + server.base + "/test/upload/" + image.substring(6) + "\"}";
        });
        // Points the form's uploads at the handler above.
        NetUtils.UPLOAD_PHOTO = server.base + "/test/uploadImg.php";
        try {
            OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
            pick(activity, "a.jpg", "refused.jpg", "lost.jpg", "busy.jpg");
            // Only a.jpg succeeds, so the counter reads "1/4", and the progress dialog must still
            // be closed after the three failures.
            assertEquals("1/4", text(activity, R.id.tv_photo_num));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            GridView grid = activity.findViewById(R.id.gv_photo);
            // The id is the file content the handler returned.
            assertEquals("image a.jpg", ((UploadPhotoBean) grid.getAdapter().getItem(0)).getId());
        } finally {
            NetUtils.UPLOAD_PHOTO = upload;
        }
    }

    /** A feedback the server refuses is said so and the screen stays; when the award is lost on the network it closes. */
    @Test
    public void refusedFeedbackIsToldAndALostAwardStillCloses() {
        // Both originals are kept because both static addresses change in this test.
        String submit = NetUtils.SUBMIT_OPINION, award = NetUtils.add_ability;
        // A refusal carrying a message, which the form is expected to show as a toast.
        server.on("/test/refuse", p -> "{\"state\":\"false\",\"message\":\"系统维护中\"}");
        OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        activity.findViewById(R.id.rb_other).performClick();
        ((EditText) activity.findViewById(R.id.et_question_describe)).setText("站牌上的首末班时间已经过时了");
        try {
            // Only the submit address is redirected for the first attempt.
            NetUtils.SUBMIT_OPINION = server.base + "/test/refuse";
            activity.findViewById(R.id.btn_submit).performClick();
            assertTrue(StandIn.waitFor(() -> "系统维护中".equals(ShadowToast.getTextOfLatestToast())));
            // After the refusal the dialog is closed and the form stays open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
            // The real submit address is back, so the second attempt is stored, while the award
            // request goes to /test/lost and fails.
            NetUtils.SUBMIT_OPINION = submit;
            NetUtils.add_ability = server.base + "/test/lost";
            activity.findViewById(R.id.btn_submit).performClick();
            // The form still closes and shows the success toast although the award step failed.
            assertTrue(StandIn.waitFor(activity::isFinishing));
            assertEquals("提交成功！感谢反馈！", ShadowToast.getTextOfLatestToast());
        } finally {
            NetUtils.SUBMIT_OPINION = submit;
            NetUtils.add_ability = award;
        }
    }

    /** The checks before sending: a category, then at least 10 characters; nothing is sent while they fail. */
    @Test
    public void feedbackNeedsCategoryAndTenCharacters() {
        OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        int feedbacks = server.list("feedbacks").size();
        ((EditText) activity.findViewById(R.id.et_question_describe)).setText("车来得太慢了");
        activity.findViewById(R.id.btn_submit).performClick();
        // No category is chosen yet, so the first check fails before length is looked at.
        assertEquals("请选择反馈类别！", ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work so the next click is handled as a fresh one.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rb_other).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("描述不能少于10个字！", ShadowToast.getTextOfLatestToast());
        // Gives any request time to arrive before checking that nothing was stored.
        StandIn.settle(300);
        assertEquals(feedbacks, server.list("feedbacks").size());
    }

    /** J22: the help entries of the server in the expandable list. */
    @Test
    public void helpShowsTheServersEntries() {
        SeekHelpActivity activity = Robolectric.buildActivity(SeekHelpActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.elv_seek_help);
        // The adapter is set only once the entries arrive, so the test waits for it.
        assertTrue(StandIn.waitFor(() -> list.getExpandableListAdapter() != null));
        JsonArray entries = server.list("helpEntries");
        // One group per server entry.
        assertEquals(entries.size(), list.getExpandableListAdapter().getGroupCount());
        // Group 1 is the second entry; once expanded, its feedContent child text must be among the
        // shown texts.
        list.expandGroup(1);
        StandIn.settle(100);
        String shown = StandIn.texts(activity);
        assertTrue(shown.contains(entries.get(1).getAsJsonObject().get("feedContent").getAsString()));
    }

    /** J23: the voice chosen in the list is shown and stored. */
    @Test
    public void chosenVoiceIsShownAndStored() {
        SystemSetActivity activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // The default voice before any choice.
        assertEquals("小燕（普通话女声）", text(activity, R.id.tv_language));
        activity.findViewById(R.id.tv_language).performClick();
        // Lets the voice dialog show and lay out before its list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 is the male voice; the choice updates the label and stores "xiaoyu" under
        // "voicer".
        list.performItemClick(null, 1, 1);
        assertEquals("小宇（普通话男声）", text(activity, R.id.tv_language));
        assertEquals("xiaoyu", new CollectRms(app).loadData("voicer"));
    }

    /** J23: about (the installed version), the terms and the waiting page. */
    @Test
    public void infoScreensShowTheirTexts() throws Exception {
        // Read from the package manager, so the expected text follows whatever version is
        // installed.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("当前版本：" + version, text(about, R.id.tv_version_name));
        Activity terms = Robolectric.buildActivity(FuwuTiaokuanActivity.class).setup().get();
        // The terms page shows the xieyi_info string resource as is.
        assertEquals(app.getString(R.string.xieyi_info), text(terms, R.id.tv_content));
        Activity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        assertTrue(StandIn.texts(waiting).contains("敬请期待"));
    }

    /** Taps the add slot, picks the files in the picker stand-in and hands its result back; waits for the uploads. */
    private void pick(OpinionActivity activity, String... names) throws Exception {
        // The picker is expected to list files from the public pictures directory, so the test
        // files are written there.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // This content is what the upload handler in
                // failedUploadsEndTheBatchWithItsOtherPhotos decodes and matches on.
                out.write(("image " + name).getBytes("UTF-8"));
            }
        }
        GridView grid = activity.findViewById(R.id.gv_photo);
        // The last grid child is the add slot, after any photos already shown.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The form starts the picker for result with request code 233.
        assertEquals(233, started.requestCode);
        // The picker is built from the started intent so it gets the form's options.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // Each list item whose path ends with "/" plus a wanted name is clicked, so items are
        // selected in list order, not in the order of names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String name : names) {
                if (((String) list.getAdapter().getItem(i)).endsWith("/" + name)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // The first Button in the picker's views is taken as its confirm button.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Every requested name must have been selected.
        assertEquals(names.length, result.getStringArrayListExtra("SELECTED_PHOTOS").size());
        String before = text(activity, R.id.tv_photo_num);
        // Hands the picker's result back to the form as RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // A changed counter shows that the uploads have answered; with four picks and one success
        // it goes from "0/4" to "1/4".
        assertTrue(StandIn.waitFor(() -> !before.equals(text(activity, R.id.tv_photo_num))));
        // frame() returns true, so each poll advances 20 ms until the grid has one child per
        // adapter item.
        StandIn.waitFor(() -> frame() && grid.getChildCount() == grid.getAdapter().getCount());
    }

    /** Long-presses the photo at the position and confirms the removal. */
    private void remove(OpinionActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_photo);
        // A long press opens the confirmation dialog whose positive button is clicked next.
        grid.getChildAt(position).findViewById(R.id.iv_photo).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the removal the confirmation posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the feedPhotos record with the given id; an absent id fails with an AssertionError
     * naming it.
     */
    private JsonObject photo(String id) {
        for (JsonElement e : server.list("feedPhotos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no photo " + id);
    }

    /** Lets a frame pass (layout runs on the choreographer's frames). */
    private static boolean frame() {
        // Advances the main looper 20 ms so a frame, and the layout it runs, can pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself, then its children in order; it returns the
     * first match, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
