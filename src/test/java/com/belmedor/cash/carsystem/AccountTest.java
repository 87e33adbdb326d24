/*
 * Drives the login, registration and password-reset screens under Robolectric by typing into
 * fields and clicking views. It then checks toasts, whether a screen finished, what CollectRms
 * saved, and the users and SMS codes that StandIn.server() lists. click idles the main looper
 * after every click so posted work runs, and StandIn.waitFor is asserted true for answers that
 * come back from the network. One test points NetUtils.url_login at a local HttpServer to capture
 * what the login sends, then restores it.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.FindPswActivity;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.RegistActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: registration with the SMS code, login and its agreement gate, password reset; QQ and WeChat can't sign in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regist);
        RegistActivity regist = next(login, RegistActivity.class);
        type(regist, R.id.user_phone, "13703710077");
        click(regist, R.id.btn_verify);
        TextView verify = regist.findViewById(R.id.btn_verify);
        // After a code is requested the button label turns into digits. Advancing the looper clock
        // by 61 s makes the label return to 验证.
        assertTrue(StandIn.waitFor(() -> verify.getText().toString().matches("\\d+")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("验证", verify.getText().toString());
        // The code is read with sms() from the server's smsCodes list, as the user would read it
        // from the message.
        type(regist, R.id.et_verificationcode, sms("13703710077"));
        type(regist, R.id.user_name, "赵磊");
        type(regist, R.id.user_cardNo, "410105199001011233");
        type(regist, R.id.user_psw, "zl2024");
        type(regist, R.id.user_psw_verify, "zl2024");
        click(regist, R.id.btn_regist);
        assertTrue(StandIn.waitFor(regist::isFinishing));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.actv_phone, "13703710077");
        type(login, R.id.et_password, "zl2024");
        ((CheckBox) login.findViewById(R.id.ckb_ok)).setChecked(true);
        // The agreement box was ticked first; the third test shows that without it the login stops
        // at a toast.
        click(login, R.id.btn_login);
        assertTrue(StandIn.waitFor(login::isFinishing));
        JsonObject user = user("13703710077");
        CollectRms rms = new CollectRms(login);
        // The saved uid must equal the server's id for the new user, and this password login
        // stores loginType "1" and ability "0".
        assertEquals(user.get("id").getAsString(), rms.loadData("uid"));
        assertEquals("赵磊", rms.loadData("realName"));
        assertEquals("13703710077", rms.loadData("tel"));
        assertEquals("1", rms.loadData("loginType"));
        assertEquals("0", rms.loadData("ability"));
        // Reads JPushInterface's static alias field by reflection to check that the login set the
        // push alias to the saved uid.
        java.lang.reflect.Field alias = cn.jpush.android.api.JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals(rms.loadData("uid"), alias.get(null));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_find_pwd);
        FindPswActivity find = next(login, FindPswActivity.class);
        type(find, R.id.user_phone, "13903710002");
        click(find, R.id.btn_verify);
        assertTrue(StandIn.waitFor(() -> sms("13903710002") != null));
        type(find, R.id.et_verificationcode, sms("13903710002"));
        type(find, R.id.user_psw, "ln000000");
        type(find, R.id.user_psw_verify, "ln000000");
        click(find, R.id.btn_submit);
        assertTrue(StandIn.waitFor(find::isFinishing));
        assertEquals("ln000000", user("13903710002").get("password").getAsString());
    }

    @Test
    public void everyLoginWaitsForTheAgreementAndQqWeChatSayTheyCannotSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.actv_phone, "13803710001");
        type(login, R.id.et_password, "zz123456");
        click(login, R.id.btn_login);
        // While the box is unticked, both the login button and the QQ icon stop at the agreement
        // toast. After 300 ms nothing has finished and no uid is saved.
        assertEquals("需要同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_qq_login);
        assertEquals("需要同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        StandIn.settle(300);
        assertFalse(login.isFinishing());
        assertNull(new CollectRms(login).loadData("uid"));

        ((CheckBox) login.findViewById(R.id.ckb_ok)).setChecked(true);
        click(login, R.id.iv_qq_login);
        // The WeChat click replaces the latest toast, so the QQ click is judged only by no uid
        // being saved.
        click(login, R.id.iv_wx_login);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(new CollectRms(login).loadData("uid"));

        click(login, R.id.zhengce_btn);
        TextView title = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.title_view);
        assertEquals("隐私政策", title.getText().toString());
        // WeChat's answer screen, started without an answer from WeChat, closes
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /** The login sends the password in the request's body, not in its address, which servers and proxies log. */
    @Test
    public void loginKeepsThePasswordOutOfTheAddress() throws Exception {
        // A two-slot array lets the handler lambda record the request address and body; lambdas
        // capture only effectively final locals.
        String[] sent = new String[2];
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress().getPort().
        HttpServer spy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        spy.createContext("/", ex -> {
            sent[0] = ex.getRequestURI().toString();
            sent[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply refuses the login, so the screen shows this message and the test waits for
            // it.
            byte[] reply = "{\"state\":\"false\",\"message\":\"用户名或密码错误\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        spy.start();
        String url = NetUtils.url_login;
        NetUtils.url_login = "http://127.0.0.1:" + spy.getAddress().getPort() + "/login";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.actv_phone, "13803710001");
            type(login, R.id.et_password, "zz123456");
            ((CheckBox) login.findViewById(R.id.ckb_ok)).setChecked(true);
            click(login, R.id.btn_login);
            assertTrue(StandIn.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
            // The captured text doubles as the failure message, so a failing run shows exactly
            // what was sent.
            assertFalse(sent[0], sent[0].contains("zz123456"));
            assertTrue(sent[1], sent[1].contains("password=zz123456"));
        } finally {
            NetUtils.url_login = url;
            spy.stop(0);
        }
    }

    @Test
    public void registrationChecksPhoneIdCardPasswordsAndTheCode() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The checks run in this order: phone format, ID number, matching passwords, then the
        // server's code check. Each step corrects the previous field so the next message can
        // appear.
        type(regist, R.id.user_phone, "1370371");
        click(regist, R.id.btn_regist);
        assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.user_phone, "13703710088");
        type(regist, R.id.et_verificationcode, "123456");
        type(regist, R.id.user_name, "孙强");
        // This ID number differs from the accepted one only in its last, check digit.
        type(regist, R.id.user_cardNo, "410105199001011234");
        click(regist, R.id.btn_regist);
        assertEquals("身份证号格式错误!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.user_cardNo, "410105199001011233");
        type(regist, R.id.user_psw, "sq1");
        type(regist, R.id.user_psw_verify, "sq2");
        click(regist, R.id.btn_regist);
        assertEquals("密码输入不一致!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.user_psw_verify, "sq1");
        click(regist, R.id.btn_regist);
        // no code was sent to this phone: the server refuses and the screen stays
        assertTrue(StandIn.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(regist.isFinishing());
        assertNull(user("13703710088"));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs handlers the click posted before the next step reads the screen.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes the intent the first activity started, asserts that it targets the given class, and
     * builds that screen with it so its extras arrive.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last SMS code the server stored for the phone: what the user reads in the message. */
    static String sms(String phone) {
        // Scans the whole list and keeps the last match, so the newest code wins. The result is
        // null when no code was stored for the phone.
        String code = null;
        // Holds the server object's lock while reading, so the read does not overlap code that
        // changes the list under the same lock.
        synchronized (StandIn.server()) {
            for (JsonElement e : StandIn.server().list("smsCodes")) {
                if (e.getAsJsonObject().get("telphone").getAsString().equals(phone)) {
                    code = e.getAsJsonObject().get("code").getAsString();
                }
            }
        }
        return code;
    }

    static JsonObject user(String phone) {
        for (JsonElement e : StandIn.server().list("users")) {
            // Entries without a telphone compare against null and are skipped. The method returns
            // null when no user has the phone.
            if (phone.equals(e.getAsJsonObject().has("telphone") ? e.getAsJsonObject().get("telphone").getAsString() : null)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
