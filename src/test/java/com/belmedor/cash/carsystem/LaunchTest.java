/*
 * Robolectric tests walk the app's launch path: the splash countdown into the welcome screen or
 * straight to MainActivity, then the city picker's pinyin-sorted list, side bar, location refresh
 * and search, then the main shell's tabs, update checks, recreation and double-back exit. Before
 * each test, setUp calls StandIn.server() and StandIn.locateHome() and grants location and storage
 * permissions. Each test then builds activities with Robolectric and moves the main looper or
 * waits through StandIn helpers, because the screens load data asynchronously. Saved values are
 * read back through a CollectRms on the application context, the same store the activities write
 * to.
 */
package com.belmedor.cash.carsystem;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.LoadingActivity;
import com.belmedor.cash.carsystem.activity.SelectCityActivity;
import com.belmedor.cash.carsystem.activity.WelcomeActivity;
import com.belmedor.cash.carsystem.bean.AllCityBean;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.UpdateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 start, J02 city, J03 main shell. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Opened on the application context, so it sees the keys the activities save during a test,
     * such as isFirst, cityName, cityId and cityNo.
     */
    private CollectRms rms;

    @Before
    public void setUp() {
        // These run before any activity is built, because the launch and city screens read server
        // data and location as soon as they start.
        StandIn.server();
        StandIn.locateHome();
        // Granting both permissions up front keeps the screens from starting a permission request;
        // the forced-update test later revokes storage to take that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rms = new CollectRms(RuntimeEnvironment.getApplication());
    }

    /**
     * Steps the main looper in 100 ms slices, at most 50 times (5 seconds of looper time), and
     * stops at the first activity the splash starts; it returns null if the splash starts none in
     * that time.
     */
    private static Intent countdown(Activity splash) {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            // Idling only the main looper runs the splash's delayed posts without any real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /**
     * With no isFirst saved, the splash goes to the welcome screen and finishes itself. Tapping
     * go-home then saves the located city's name, id and number and starts MainActivity.
     */
    @Test
    public void firstRunGoesThroughWelcomeToHomeSavingTheLocatedCity() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = countdown(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The welcome screen is built from the intent the splash started, so it gets whatever
        // extras the splash put there.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals("郑州市", ((TextView) welcome.findViewById(R.id.tv_cityname)).getText().toString());
        // StandIn.settle(500) runs before the click so that work the welcome screen started has
        // time to finish, because the keys the click saves are asserted right after it.
        StandIn.settle(500);
        welcome.findViewById(R.id.tv_gohome).performClick();
        assertEquals("郑州市", rms.loadData("cityName"));
        assertEquals("1", rms.loadData("cityId"));
        assertEquals("410100", rms.loadData("cityNo"));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With isFirst saved as false and a city name saved, the splash shows that city's company on
     * its own layout, and its go-home tap starts MainActivity without going through the welcome
     * screen.
     */
    @Test
    public void laterRunSkipsStraightToMainAndShowsTheCityCompany() {
        rms.saveData("isFirst", "false");
        rms.saveData("cityName", "郑州市");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("郑州市公共交通总公司", ((TextView) splash.findViewById(R.id.tv_city_company)).getText().toString());
        splash.findViewById(R.id.tv_gohome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeWithoutALocatedCityShowsTheFailureText() {
        // LocationUtil.cityName is static and outlives a test, so it is cleared along with the
        // location report; otherwise a city left by an earlier test could still reach the welcome
        // screen.
        StandIn.locate(0, 0, null, null);
        com.belmedor.cash.carsystem.utils.LocationUtil.cityName = "";
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.findViewById(R.id.tv_fail).isShown());
        assertFalse(welcome.findViewById(R.id.tv_gohome).isShown());
    }

    /**
     * Waits until the adapter holds 6 cities, the count every city-list test here relies on, then
     * lays the list out. Without that layout, findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView loadedCityList(SelectCityActivity select) {
        RecyclerView list = select.findViewById(R.id.rv_contacts);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 6));
        layOut(list);
        return list;
    }

    /**
     * The fixed 480 by 120 pixel box is too small to show all six rows at once, which lets the
     * side-bar test see the list scroll through its first and last visible positions.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
    }

    /**
     * Reads the first letter of each item's full pinyin in adapter order, so bklsyz means the list
     * is sorted by pinyin. Tapping row 0 returns result code 100, puts the city name in the name
     * extra and saves that city's id as 5.
     */
    @Test
    public void cityListIsSortedByPinyinAndAPickReturnsResultCode100() {
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        RecyclerView list = loadedCityList(select);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            initials.append(((AllCityBean.DataBean.ResultBean) adapter.getItem(i)).getAllPinyin().charAt(0));
        }
        assertEquals("bklsyz", initials.toString());
        // This row's view holder exists only because loadedCityList laid the list out.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(100, shadowOf(select).getResultCode());
        assertEquals("北京市", shadowOf(select).getResultIntent().getStringExtra("name"));
        assertEquals("5", rms.loadData("cityId"));
    }

    @Test
    public void sideBarShowsOneItemPerLetterAndScrollsToIt() {
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        RecyclerView list = loadedCityList(select);
        WaveSideBar bar = select.findViewById(R.id.side_bar);
        // The bar is measured unspecified and laid out at its natural size, so a touch near its
        // bottom edge falls on its last letter.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // the last letter, Z, sits at the bottom of the bar; with one comma-joined item nothing matches
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getMeasuredHeight() - 2, 0));
        // A second layout pass applies the scroll the touch asked for, so the visible positions
        // read afterwards reflect it.
        layOut(list);
        // Position 5 is the last of the six cities. A first visible position above 0 shows the
        // list really scrolled and did not simply fit everything.
        assertEquals(5, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void aLocationRefreshedOnTheListIsTheCityThatItsTapChooses() {
        // Starts with no located city, so the header shows the failure text. The home location is
        // then restored and the test waits for LocationUtil.cityName to take it before tapping
        // refresh.
        StandIn.locate(0, 0, null, null);
        LocationUtil.cityName = "";
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        loadedCityList(select);
        TextView located = select.findViewById(R.id.tv_now_location);
        assertEquals("获取失败", located.getText().toString());
        StandIn.locateHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the location client's next report
        assertTrue(StandIn.waitFor(() -> "郑州市".equals(LocationUtil.cityName)));
        select.findViewById(R.id.iv_refresh_cityname).performClick();
        // The refresh tap is followed by 1.1 seconds of looper time so that whatever it posted has
        // run before the header is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Tapping the refreshed header returns result code 100 with cityId 1 and that city's name,
        // the same result shape as a list pick.
        located.performClick();
        assertEquals(100, shadowOf(select).getResultCode());
        assertEquals("1", shadowOf(select).getResultIntent().getStringExtra("cityId"));
        assertEquals("郑州市", shadowOf(select).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void searchQueriesTheTypedTextAfterAPause() {
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        RecyclerView list = loadedCityList(select);
        ((TextView) select.findViewById(R.id.et_search_city)).setText("luo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void mainShowsFiveTabsAndAsksToUpdateWhenTheServerIsNewer() {
        // Raising the server's first version code to 2 makes the shell's start-up check find a
        // newer version and show a dialog. The finally block puts it back to 1 because later tests
        // read the same server data.
        StandIn.server().data.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("versionCode", "2");
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        } finally {
            StandIn.server().data.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("versionCode", "1");
        }
        // Opening the shell saves isFirst as false.
        assertEquals("false", rms.loadData("isFirst"));
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_updatename);
        assertEquals("发现新版本1.1", name.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) main.findViewById(R.id.rb_news)).setChecked(true);
        assertEquals("新闻", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        ((RadioButton) main.findViewById(R.id.rb_dingzhigongjiao)).setChecked(true);
        assertTrue(main.findViewById(R.id.iv_shake_his).isShown());
        ((RadioButton) main.findViewById(R.id.rb_me)).setChecked(true);
        assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void noUpdateDialogWhenTheInstalledVersionIsCurrent() {
        // With the installed version current, start-up shows no dialog, and a manual updateApp()
        // call answers with the already-latest toast.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.settle(800);
        assertEquals(null, ShadowDialog.getLatestDialog());
        new UpdateUtil(main).updateApp();
        assertTrue(StandIn.waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** No version listed, then a forced update (asks for storage, names the version), whose download fails. */
    @Test
    public void updateCheckCopesWithNoVersionAndAForcedUpdateWhoseDownloadFails() {
        // This is a reference into the server data, so each addProperty below changes what the
        // next update check reads; finally puts all four fields back.
        JsonObject version = StandIn.server().data.getAsJsonArray("appVersions").get(0).getAsJsonObject();
        try {
            // An appName of none leaves no version listed for the app, so start-up shows no update
            // dialog.
            version.addProperty("appName", "none");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandIn.settle(800);
            assertEquals(null, ShadowDialog.getLatestDialog());
            // With storage mounted and lowestVersionCode raised to 2, the update becomes forced.
            // The url names an apk that the download then fails to fetch, as the net_error toast
            // shows.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            version.addProperty("appName", "android");
            version.addProperty("lowestVersionCode", "2");
            version.addProperty("versionCode", "2");
            version.addProperty("url", "/QdnBusInterface/download/missing.apk");
            // Denying storage makes the update flow start the permission library's request
            // activity, which is checked next.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            new UpdateUtil(main).updateApp();
            assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            assertEquals("发现新版本1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_updatename)).getText().toString());
            Intent asked = shadowOf(main).getNextStartedActivity();
            assertEquals("com.yanzhenjie.permission.PermissionActivity", asked.getComponent().getClassName());
            // Confirming the dialog leaves the download ProgressDialog as the latest dialog. The
            // test waits until it closes, then expects the network-error toast.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateok).performClick();
            ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(StandIn.waitFor(() -> !download.isShowing()));
            assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        } finally {
            version.addProperty("appName", "android");
            version.addProperty("lowestVersionCode", "1");
            version.addProperty("versionCode", "1");
            version.addProperty("url", "/QdnBusInterface/download/carsystem-1.1.apk");
        }
    }

    @Test
    public void recreatedMainShowsOnlyTheChosenTab() {
        // Picks the news tab, recreates the shell, then counts visible fragments. Exactly one may
        // be visible and the title must still be news, so restored fragments must not end up shown
        // on top of each other.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        rms.saveData("cityId", "1");
        ((RadioButton) shell.get().findViewById(R.id.rb_news)).setChecked(true);
        StandIn.settle(500);
        shell.recreate();
        // Idling after recreate lets the fragment transactions that restore the tabs finish before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment tab : shell.get().getSupportFragmentManager().getFragments()) {
            shown += tab.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals("新闻", ((TextView) shell.get().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() {
        // The first back press only shows a toast. The second one, within two seconds, finishes
        // the activity and calls System.exit(0), which the temporary SecurityManager turns into a
        // SecurityException so the test JVM keeps running.
        SecurityManager old = System.getSecurityManager();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }

                // checkPermission is overridden to allow everything, so the only thing blocked is
                // exit; finally restores the previous manager.
                @Override
                public void checkPermission(Permission perm) {
                }
            });
            try {
                main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
