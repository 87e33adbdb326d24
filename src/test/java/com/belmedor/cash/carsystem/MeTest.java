/*
 * Robolectric tests cover MainActivity's personal tab, the profile screen, and the sign-in screen
 * with its tasks and ranking. Each test first calls newUser, which adds a JSON user to the
 * server's users list and writes the matching login keys into CollectRms, so the screens find a
 * logged-in user. meTab then builds the shell and selects the me tab. Assertions compare the
 * screen text with the server-side user object, whose ability field the app's award requests
 * change. popupClick, started and text are shared helpers for popups, started activities and
 * TextView contents.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.AboutUsActivity;
import com.belmedor.cash.carsystem.activity.AlarmGetoffActivity;
import com.belmedor.cash.carsystem.activity.AlarmGetonActivity;
import com.belmedor.cash.carsystem.activity.FindPswActivity;
import com.belmedor.cash.carsystem.activity.FuwuTiaokuanActivity;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.MessageActivity;
import com.belmedor.cash.carsystem.activity.OpinionActivity;
import com.belmedor.cash.carsystem.activity.OrderActivity;
import com.belmedor.cash.carsystem.activity.SeekHelpActivity;
import com.belmedor.cash.carsystem.activity.SignInActivity;
import com.belmedor.cash.carsystem.activity.SystemSetActivity;
import com.belmedor.cash.carsystem.activity.UserMsgActivity;
import com.belmedor.cash.carsystem.activity.WaitingActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static com.belmedor.cash.carsystem.AccountTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 the "me" tab and the profile, J21 the daily sign-in, the tasks and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        StandIn.server();
        StandIn.locateHome();
    }

    /**
     * Clicks each id in entries in turn and expects the screen at the same index in screens, so
     * the two arrays must stay the same length and in step.
     */
    @Test
    public void meTabShowsTheUserOpensItsEntriesAndAwardsAShare() {
        JsonObject user = newUser("周敏", "1");
        Activity main = meTab().get();
        assertEquals("周敏", text(main, R.id.tv_nickname));
        assertEquals(user.get("telphone").getAsString(), text(main, R.id.tv_phone_num));
        int[] entries = {R.id.ll_gerenxinxi, R.id.ll_order, R.id.ll_message, R.id.ll_get_on_alert, R.id.ll_get_off_alert,
                R.id.ll_fuwutiaokuan, R.id.ll_guanyuwomen, R.id.ll_system_set, R.id.tv_sign_in, R.id.ll_user_msg};
        Class<?>[] screens = {WaitingActivity.class, OrderActivity.class, MessageActivity.class, AlarmGetonActivity.class,
                AlarmGetoffActivity.class, FuwuTiaokuanActivity.class, AboutUsActivity.class, SystemSetActivity.class,
                SignInActivity.class, UserMsgActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), started(main));
        }
        // The feedback entry opens a popup whose two items start the opinion and seek-help
        // screens, so it is clicked once for each.
        click(main, R.id.ll_for_feedback);
        popupClick(R.id.tv_opinion);
        assertEquals(OpinionActivity.class.getName(), started(main));
        click(main, R.id.ll_for_feedback);
        popupClick(R.id.tv_seek_help);
        assertEquals(SeekHelpActivity.class.getName(), started(main));
        // The ability item inside the question-mark popup closes that popup.
        click(main, R.id.tv_question_mark);
        popupClick(R.id.ll_ability_pop);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Sharing starts a chooser and awards 10 ability points, which show on the tab, on the
        // server user and in the saved ability key.
        click(main, R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        Activity me = main;
        assertTrue(StandIn.waitFor(() -> "10".equals(text(me, R.id.tv_ability_value))));
        assertEquals(10, user.get("ability").getAsInt());
        assertEquals("10", new CollectRms(main).loadData("ability"));
    }

    @Test
    public void logoutDialogClearsTheSavedKeys() {
        // Login type 2 shows a login label where the phone number would be. Confirming the logout
        // dialog removes six saved keys, shows the tab's login prompt, resets ability to 0 and
        // makes sign-in lead to LoginActivity.
        newUser("吴刚", "2");
        Activity main = meTab().get();
        assertEquals("QQ登录", text(main, R.id.tv_phone_num));
        click(main, R.id.ll_user_msg);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's posted work run before the saved keys are checked.
        shadowOf(getMainLooper()).idle();
        CollectRms rms = new CollectRms(main);
        for (String key : new String[]{"uid", "ability", "realName", "tel", "userHeadImg", "loginType"}) {
            assertNull(key, rms.loadData(key));
        }
        assertTrue(meView(main).findViewById(R.id.tv_login).isShown());
        assertEquals("0", text(main, R.id.tv_ability_value));
        click(main, R.id.tv_sign_in);
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void leavingTheMeTabDoesNotThrow() {
        // Runs the shell through pause, stop and destroy with the me tab selected; the test passes
        // as long as none of those callbacks throws.
        meTab().pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        JsonObject user = newUser("郑洁", "1");
        UserMsgActivity profile = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
        assertTrue(StandIn.texts(profile).contains(user.get("telphone").getAsString()));
        click(profile, R.id.iv_head_portrait);
        popupClick(R.id.tv_get_for_photo);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300 by 200 PNG of a single colour is written to the cache dir and returned as the
        // gallery pick.
        File photo = new File(profile.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The profile answers the picked image by starting a crop intent, which is fed to a real
        // UCropActivity.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        UCropView view = cropper.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The crop menu action needs the image already loaded into the crop view, so the test
        // waits for a drawable first.
        assertTrue(StandIn.waitFor(() -> view.getCropImageView().getDrawable() != null));
        cropper.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        assertTrue(StandIn.waitFor(cropper::isFinishing));
        Intent cropped = shadowOf(cropper).getResultIntent();
        // Passing the cropper's result back makes the profile upload the image; the saved
        // userHeadImg becomes the server user's imgPath.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);

        CollectRms rms = new CollectRms(profile);
        assertTrue(StandIn.waitFor(() -> rms.loadData("userHeadImg") != null));
        assertEquals(user.get("imgPath").getAsString(), rms.loadData("userHeadImg"));
        // The file behind the saved head image must hold exactly the same bytes as the cropped
        // output.
        assertArrayEquals(Files.readAllBytes(new File(UCrop.getOutput(cropped).getPath()).toPath()),
                Files.readAllBytes(new File(Uri.parse(rms.loadData("userHeadImg")).getPath()).toPath()));

        click(profile, R.id.rl_modification_pwd);
        assertEquals(FindPswActivity.class.getName(), started(profile));
        // Logout on the profile clears uid and finishes the screen.
        click(profile, R.id.btn_logout);
        assertNull(rms.loadData("uid"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void signInOnceADayCountsDaysInARowAndTasksAward() {
        JsonObject user = newUser("冯雪", "1");
        String id = user.get("id").getAsString();
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The first sign-in of the day awards 5 points and shows a toast with a custom view.
        assertTrue(StandIn.waitFor(() -> "5".equals(text(first, R.id.tv_ability_value))));
        assertNotNull(ShadowToast.getLatestToast().getView());
        // signnum is read as an int straight from the collect_rms shared preferences, not through
        // CollectRms, and counts days signed in a row.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("collect_rms", 0).getInt("signnum", 0));

        // A second sign-in on the same day must award nothing, so the server user stays at 5.
        Robolectric.buildActivity(SignInActivity.class).setup();
        StandIn.settle(500);
        assertEquals(5, user.get("ability").getAsInt());
        for (JsonElement e : StandIn.server().list("signIns")) { // a day later
            if (e.getAsJsonObject().get("customerId").getAsString().equals(id)) {
                // Moving this user's sign-ins back a day makes the next sign-in count as the
                // second day in a row: 10 points and signnum 2.
                e.getAsJsonObject().addProperty("date", java.time.LocalDate.now().minusDays(1).toString());
            }
        }
        SignInActivity next = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> "10".equals(text(next, R.id.tv_ability_value))));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("collect_rms", 0).getInt("signnum", 0));

        // Each task adds to the total in turn: sharing takes it to 20, rating in the market to 30
        // and completing the profile to 50, while feedback only opens OpinionActivity.
        click(next, R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(next).getNextStartedActivity().getAction());
        assertTrue(StandIn.waitFor(() -> "20".equals(text(next, R.id.tv_ability_value))));
        click(next, R.id.ll_good_reputation);
        assertEquals("market", shadowOf(next).getNextStartedActivity().getData().getScheme());
        assertTrue(StandIn.waitFor(() -> "30".equals(text(next, R.id.tv_ability_value))));
        click(next, R.id.ll_complete_information);
        assertEquals(UserMsgActivity.class.getName(), started(next));
        assertTrue(StandIn.waitFor(() -> "50".equals(text(next, R.id.tv_ability_value))));
        click(next, R.id.ll_feedback);
        assertEquals(OpinionActivity.class.getName(), started(next));

        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        RecyclerView ranking = again.findViewById(R.id.rcv_ranking_list);
        assertTrue(StandIn.waitFor(() -> ranking.getChildCount() > 0));
        // Counts the city-1 users with more than 50 points; that count is where this user's row is
        // expected. For example, with 3 such users, row 3 must show this user with 50.
        int above = (int) StandIn.server().list("users").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(u -> u.has("cityId") && u.get("ability").getAsInt() > 50 && "1".equals(u.get("cityId").getAsString())).count();
        // Scrolling and idling lay out the row at that position, which findViewByPosition needs.
        ranking.scrollToPosition(above);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View row = ranking.getLayoutManager().findViewByPosition(above);
        assertEquals("冯雪", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.tv_ability)).getText().toString());
    }

    /** Without an app store the rating entry says so, and the rating task is not awarded. */
    @Test
    public void ratingWithoutAnAppStoreSaysSo() {
        JsonObject user = newUser("钱进", "1");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> "5".equals(text(activity, R.id.tv_ability_value))));
        // checkActivities(true) makes a start that no component resolves throw, so the market
        // intent fails. The screen shows the no-store toast, and the user keeps only the 5 sign-in
        // points.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.ll_good_reputation);
        assertEquals("您还未安装应用市场", ShadowToast.getTextOfLatestToast());
        StandIn.settle(300);
        assertEquals(5, user.get("ability").getAsInt());
    }

    /** A user stored by the server, logged in on this device. */
    private static JsonObject newUser(String name, String loginType) {
        // Ids start at 100 plus the current size of the list, so each call gets a new id; with 7
        // users the id is 107 and the phone number ends in 1107.
        int id = 100 + StandIn.server().list("users").size();
        // Gson's lenient parsing accepts the unquoted keys and single quotes. ability starts at 0
        // and type carries the login type.
        JsonObject user = new com.google.gson.Gson().fromJson("{id:'" + id + "',telphone:'1370000" + (1000 + id)
                + "',realName:'" + name + "',cityId:'1',imgPath:'',ability:0,type:'" + loginType + "'}", JsonObject.class);
        StandIn.server().list("users").add(user);
        // The saved keys mirror the server user, so the screens treat the device as logged in as
        // that user in city 1.
        CollectRms rms = new CollectRms(RuntimeEnvironment.getApplication());
        rms.saveData("uid", user.get("id").getAsString());
        rms.saveData("realName", name);
        rms.saveData("tel", user.get("telphone").getAsString());
        rms.saveData("ability", "0");
        rms.saveData("loginType", loginType);
        rms.saveData("cityId", "1");
        return user;
    }

    /**
     * Returns the controller rather than the activity so callers can drive further lifecycle
     * steps.
     */
    private static ActivityController<MainActivity> meTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.rb_me);
        return controller;
    }

    /** The "me" tab's own view (MainActivity's toolbar has a tv_login of its own). */
    private static View meView(Activity main) {
        // Returns null when no MeFragment is among the shell's fragments.
        for (android.support.v4.app.Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.belmedor.cash.carsystem.fragment.MeFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Clicks a view inside the most recently shown popup, then idles the looper so the click's
     * posted work has run.
     */
    private static void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes the next started activity off the queue, so repeated calls check the starts in order;
     * if nothing was started, the null intent makes it throw.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
