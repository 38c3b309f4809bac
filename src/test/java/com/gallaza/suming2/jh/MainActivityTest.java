/*
 * Checks MainActivity in Robolectric by acting as the game page, the channel SDK and the user.
 * Page calls go in through engine.callFromPage, and channel answers go in through
 * ChannelInterface.finish. Results are read from the engine's received list, from the lines logged
 * under the ChannelInterface and MainActivity tags, and from toasts, dialogs, permission requests,
 * the clipboard and the window's system UI flags. setUp resets ChannelInterface's static fields
 * before each test and builds a fresh activity with Launch.start, so every test begins right after
 * a normal launch. Most helpers idle the main looper after acting, so work the app posts runs
 * before the assertions.
 */
package com.gallaza.suming2.jh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is a successful login result as the channel returns it, used by the tests that finish
     * "login" with code 0.
     */
    private static final String USER = "{\"uid\":\"u1\",\"user_name\":\"Ann\",\"session_id\":\"s1\",\"others\":\"o\"}";
    /**
     * This is a complete purchase order. Its keys are the ones MainActivity maps into the PayParam
     * line asserted in paidPurchaseTellsPage, and removing one of them stops the purchase.
     */
    private static final String PAY = "{\"product_amount\":1,\"product_name\":\"Gems\",\"total_charge\":6,"
            + "\"out_trade_no\":\"o1\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"server_id\":\"1\",\"product_id\":\"p1\","
            + "\"product_desc\":\"60 gems\",\"callback_url\":\"cb\"}";
    /**
     * This is complete role data. Renaming any key, as roleDataUploadedAndMissingKeySendsNothing
     * does with vip, is expected to upload nothing.
     */
    private static final String ROLE = "{\"server_id\":\"1\",\"server_name\":\"S1\",\"uid\":\"r1\",\"user_name\":\"Ann\","
            + "\"level\":3,\"party\":\"P\",\"vip\":1,\"gold\":50,\"bornTime\":1700000000,\"up_level_time\":1700000100,"
            + "\"action_type\":2}";
    /**
     * This is the tail of a player-info JSON. It starts with a comma and ends with the closing
     * brace, so callers prepend an opening brace and an age field, for example {"age":"17" +
     * PLAYER.
     */
    private static final String PLAYER = ",\"is_adult\":0,\"real_name_authentication\":1,\"mobile\":\"\",\"real_name\":\"\",\"id_card\":\"\"}";
    /**
     * These are the immersive flags. Tests mask the decor view's visibility with this value, so
     * other flags the app or framework sets do not matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    @Before
    public void setUp() {
        // ChannelInterface's fields are static, so they would otherwise carry values from one test
        // into the next. These are the defaults: init succeeds, the user-center channel is empty,
        // a purchase stays unpaid and nothing is uploaded or logged in.
        ChannelInterface.initCode = 0;
        ChannelInterface.userCenter = "";
        ChannelInterface.setPayResult(ChannelInterface.UNPAID);
        ChannelInterface.uploadedUserData = null;
        ChannelInterface.loginRsp = null;
        controller = Launch.start();
        activity = controller.get();
        engine = Launch.engine(activity);
    }

    private void page(String name, String message) {
        engine.callFromPage(name, message);
        // Only tasks due now run here; delayed work such as the 500 ms login retry needs
        // idle(500).
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the page received under name, oldest first. */
    private List<String> received(String name) {
        List<String> messages = new ArrayList<>();
        // Each entry of engine.received is {name, message}, in the order the app sent them.
        for (String[] call : engine.received) {
            if (call[0].equals(name)) {
                messages.add(call[1]);
            }
        }
        return messages;
    }

    private JSONObject lastJson(String name) throws Exception {
        List<String> messages = received(name);
        // This throws IndexOutOfBoundsException when nothing was received under name, so a missing
        // push fails the test there.
        return new JSONObject(messages.get(messages.size() - 1));
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private long channelCalls(String call) {
        // This counts log lines that begin with call, so a name that is the start of a longer one
        // would count both.
        return logs("ChannelInterface").stream().filter(m -> m.startsWith(call)).count();
    }

    private void finish(String call, int retCode, String json) throws Exception {
        // This hands the app the channel's answer to call (retCode plus optional JSON), then runs
        // what that answer posted.
        ChannelInterface.finish(call, retCode, json);
        idle(0);
    }

    @Test
    public void startLoadsGamePageWithChannelIdAndLogsIn() {
        // The app is expected to load a page whose URL ends with the game channel id 1001.
        assertTrue(engine.url.endsWith("&isweb=1&gameChannelId=1001"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(engine.getRootFrameLayout(), content.getChildAt(0));
        assertTrue(engine.getRootFrameLayout().getChildAt(0) instanceof ImageView);
        // These are the first three channel log lines in order; "init 0" reflects the initCode of
        // 0 that setUp sets.
        assertEquals(Arrays.asList("onCreate", "init 0", "login"), logs("ChannelInterface").subList(0, 3));
    }

    @Test
    public void startWithoutGlEs2StopsBeforeInterfaces() {
        // The logs are cleared so that setUp's onCreate does not count toward the zero asserted at
        // the end.
        ShadowLog.clear();
        // An empty ConfigurationInfo has reqGlEsVersion 0, below 0x20000, so this second activity
        // fails the GL check.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = Launch.engine(activity);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // No interface was registered, so callFromPage only logs a warning and the page receives
        // nothing.
        page("onEgretInit", "");
        assertTrue(engine.received.isEmpty());
        assertEquals(0, channelCalls("onCreate"));
    }

    @Test
    public void initFailureShowsToastAndNoPageButReadsPhoneInfo() {
        // Any nonzero init code should fail init. The activity still registers onEgretInit,
        // because phone info is pushed, but it never loads a URL or logs in.
        ChannelInterface.initCode = 3;
        ShadowLog.clear();
        activity = Launch.start().get();
        engine = Launch.engine(activity);
        assertEquals("init fail", ShadowToast.getTextOfLatestToast());
        assertNull(engine.url);
        assertEquals(0, channelCalls("login"));
        page("onEgretInit", "");
        assertEquals(1, received("setPhoneInfo").size());
    }

    @Test
    public void showLoginViewRemovesCover() {
        page("onShowLoginView", "");
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void showLoginViewRemovesCoverThatDidNotDecode() {
        ((ImageView) engine.getRootFrameLayout().getChildAt(0)).setImageDrawable(null);
        page("onShowLoginView", "");
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void pushesWaitForEgretInitAndDataWhicheverComesSecond() throws Exception {
        // The login data arrives before onEgretInit and must be held back until it, then sent with
        // the phone and screen pushes.
        finish("login", 0, USER);
        assertTrue(engine.received.isEmpty());
        page("onEgretInit", "");
        assertEquals(1, received("setSdkUserInfo").size());
        assertEquals(1, received("setPhoneInfo").size());
        assertEquals(1, received("pushScreenInfo").size());
    }

    @Test
    public void phoneInfoReadsImeiOnlyWithPermissionAndAgainOnEachAnswer() throws Exception {
        page("onEgretInit", "");
        JSONObject info = lastJson("setPhoneInfo");
        // Before READ_PHONE_STATE is granted, imei is sent empty while uuid still gets a value.
        assertEquals("", info.getString("imei"));
        assertFalse(info.getString("uuid").isEmpty());
        assertEquals("mobile", info.getString("networkType"));
        assertEquals("com.gallaza.suming2.jh", info.getJSONObject("apkInfo").getString("package_name"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("1.0", info.getString("verName"));

        page("requestImeiPermission", "");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Even a denial pushes phone info again, so there are now two pushes, both with an empty
        // imei.
        Launch.answerPermissions(activity, false);
        assertEquals(2, received("setPhoneInfo").size());
        assertEquals("", lastJson("setPhoneInfo").getString("imei"));

        // Once the permission is granted, the device id set here is expected both as imei and as
        // uuid.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        page("requestImeiPermission", "");
        Launch.answerPermissions(activity, true);
        assertEquals("860000000000001", lastJson("setPhoneInfo").getString("imei"));
        assertEquals("860000000000001", lastJson("setPhoneInfo").getString("uuid"));
    }

    @Test
    public void screenInfoWithNoNotchAndRedoneOnRequest() throws Exception {
        page("onEgretInit", "");
        JSONObject screen = lastJson("pushScreenInfo");
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, screen.getInt("appPixelWidth"));
        // Robolectric's window reports no display cutout, so the notch height sent to the page is
        // 0.
        assertEquals(0, screen.getInt("liuhaiTop"));
        page("checkScreenAndLiuhai", "");
        // Each checkScreenAndLiuhai call sends a fresh screen push, counted together with the one
        // from onEgretInit.
        assertEquals(2, received("pushScreenInfo").size());
    }

    @Test
    public void loginSendsUserInfo() throws Exception {
        page("onEgretInit", "");
        assertTrue(received("setSdkUserInfo").isEmpty());
        finish("login", 0, USER);
        JSONObject user = lastJson("setSdkUserInfo");
        assertEquals("u1", user.getString("uid"));
        assertEquals("s1", user.getString("session_id"));
        // The user info adds channel fields to USER; 100 is the game id that SdkInfo returns by
        // default.
        assertEquals("junhai", user.getString("channel_id"));
        assertEquals("1001", user.getString("game_channel_id"));
        assertEquals("100", user.getString("game_id"));
    }

    @Test
    public void loginRetriesAccountLogoutAndPageLogin() throws Exception {
        // A failed login is expected to be retried once after 500 ms, not at once: the count is 1
        // before the wait and 2 after it.
        finish("login", 5, null);
        assertEquals(1, channelCalls("login"));
        idle(500);
        assertEquals(2, channelCalls("login"));

        ChannelInterface.accountLogout();
        assertEquals(1, received("jsLogoutCallback").size());

        // A login asked for by the page also starts after the same 500 ms delay.
        page("login", "");
        assertEquals(2, channelCalls("login"));
        idle(500);
        assertEquals(3, channelCalls("login"));
    }

    @Test
    public void loginVerifyPassesLoginToChannelThenPlayerInfo() throws Exception {
        page("onLoginVerify", "{\"ret\":1,\"content\":{\"user_id\":\"u1\",\"access_token\":\"t1\"}}");
        // With ret 1, the app passes user_id and access_token to the channel as a login response
        // with code 0, then asks for player info.
        assertEquals("{\"code\":0,\"loginInfo\":{\"uid\":\"u1\",\"token\":\"t1\"}}", ChannelInterface.loginRsp);
        finish("getPlayerInfo", 41, "{\"age\":\"17\"" + PLAYER);
        assertEquals(Arrays.asList("1"), received("jsSetIsAntiAddiction"));
        assertEquals(41, lastJson("jsGetPlayerInfo").getInt("retCode"));
    }

    @Test
    public void antiAddictionRules() throws Exception {
        // Each case is {retCode, age, expected anti-addiction flag}: code 41 and age 18 gives 0,
        // code 41 and no age gives 1, and code 40 and age 30 gives 1.
        String[][] cases = {{"41", "18", "0"}, {"41", "", "1"}, {"40", "30", "1"}};
        for (String[] c : cases) {
            page("onLoginVerify", "{\"ret\":1,\"content\":{}}");
            finish("getPlayerInfo", Integer.parseInt(c[0]), "{\"age\":\"" + c[1] + "\"" + PLAYER);
            List<String> sent = received("jsSetIsAntiAddiction");
            assertEquals(c[0] + "/" + c[1], c[2], sent.get(sent.size() - 1));
        }
        page("onLoginVerify", "{\"ret\":1,\"content\":{}}");
        // Code 42 is expected to show the anti-addiction notice instead of sending a flag. The
        // flags stay at the loop's three, while every answer, all four of them, still reaches
        // jsGetPlayerInfo.
        finish("getPlayerInfo", 42, "{\"age\":\"\"" + PLAYER);
        assertEquals(1, received("jsShowAntiAddiction").size());
        assertEquals(3, received("jsSetIsAntiAddiction").size());
        assertEquals(4, received("jsGetPlayerInfo").size());
    }

    @Test
    public void loginVerifyOtherRetLogsOutAndMissingRetDoesNothing() {
        // A message without ret triggers nothing, while ret 0 is expected to log the channel out
        // and build no login response.
        page("onLoginVerify", "{\"content\":{}}");
        assertEquals(0, channelCalls("logout"));
        assertEquals(0, channelCalls("getPlayerInfo"));
        page("onLoginVerify", "{\"ret\":0}");
        assertEquals(1, channelCalls("logout"));
        assertNull(ChannelInterface.loginRsp);
    }

    @Test
    public void logoutTellsPageAndLogsInAgainOnlyOn22() throws Exception {
        page("logout", "");
        // A logout answer other than 22 is expected to leave the page untold.
        finish("logout", 23, null);
        assertTrue(received("jsLogoutCallback").isEmpty());
        page("logout", "");
        finish("logout", 22, null);
        assertEquals(1, received("jsLogoutCallback").size());
        idle(500);
        // After code 22 the app is expected to log in again 500 ms later, which makes two logins
        // with the one from startup.
        assertEquals(2, channelCalls("login"));
    }

    @Test
    public void paidPurchaseTellsPage() {
        // The channel's buy now reports 0, so the page gets its pay callback. The logged PayParam
        // shows how each PAY key is mapped.
        ChannelInterface.setPayResult(0);
        page("pay", PAY);
        assertEquals(1, received("jsPayCallbak").size());
        assertTrue(logs("ChannelInterface").contains("buy PayParam{realPayMoney=6, orderId=o1, roleId=r1, roleName=Ann, "
                + "serverId=1, productID=p1, productCount=1, productName=Gems, payInfo=60 gems, notifyUrl=cb} -> 0"));
    }

    @Test
    public void unpaidOrIncompletePurchase() {
        // With the UNPAID default, buy is called but the page gets no callback.
        page("pay", PAY);
        assertEquals(1, channelCalls("buy"));
        assertTrue(received("jsPayCallbak").isEmpty());
        // Renaming out_trade_no leaves the buy count at 1, because an incomplete order never
        // reaches the channel.
        page("pay", PAY.replace("\"out_trade_no\"", "\"trade\""));
        assertEquals(1, channelCalls("buy"));
    }

    @Test
    public void roleDataUploadedAndMissingKeySendsNothing() {
        // The missing vip key means nothing is uploaded. career_level is 0 in the full upload
        // because ROLE has no such key.
        page("uploadUserData", ROLE.replace("\"vip\"", "\"v\""));
        assertNull(ChannelInterface.uploadedUserData);
        page("uploadUserData", ROLE);
        assertEquals("UserUploadParam{serverId=1, serverName=S1, roleId=r1, roleName=Ann, roleLevel=3, partyName=P, "
                + "vipLevel=1, balance=50, career_level=0, roleCreateTime=1700000000, roleUpdateTime=1700000100, "
                + "actionType=2}", ChannelInterface.uploadedUserData.toString());
    }

    @Test
    public void copyPutsMessageOnClipboard() {
        page("onCopyStr", "invite-42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemBarsHiddenByPagePayLoginAndFocus() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Each action below clears the flags first, so the assertion after it proves that action
        // restored them.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        page("hideNavKey", "");
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        page("pay", PAY);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        finish("login", 0, USER);
        // After a login the flags come back only with the 500 ms delay, not at once.
        assertEquals(0, decor.getSystemUiVisibility());
        idle(500);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void gameInitMessageLogged() {
        page("onGameInit", "{\"cdn\":\"x\"}");
        // The app logs each onGameInit message under its own tag in this format.
        assertTrue(logs("MainActivity").contains("Native get message: onGameInit {\"cdn\":\"x\"}"));
    }

    @Test
    public void exitQuitsUnlessChannelSays33() throws Exception {
        Launch.blockExit();
        try {
            activity.onBackPressed();
            // Exit code 25 with content 33, or with no JSON at all, is expected to keep the game
            // running.
            finish("exit", 25, "{\"content\":33}");
            activity.onBackPressed();
            finish("exit", 25, null);
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            // With any other content, System.exit runs during finish itself, so it is blockExit's
            // SecurityException that shows the app quit.
            assertThrows(SecurityException.class, () -> ChannelInterface.finish("exit", 25, "{\"content\":1}"));
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void exitDialogContinuesOrQuits() throws Exception {
        Launch.blockExit();
        try {
            activity.onBackPressed();
            // Code 26 is expected to show a confirmation dialog instead of quitting.
            finish("exit", 26, null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
            // The positive button is expected to close the dialog and keep the game running.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            finish("exit", 26, null);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button's exit runs from posted work, so the SecurityException comes out
            // of idling the looper, not out of the click.
            assertThrows(SecurityException.class, () -> idle(0));
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void userCenterOnlyForListedChannels() {
        // Only listed channels may open the user center, and the test expects huawei to be left
        // out while vivo is allowed.
        ChannelInterface.userCenter = "huawei";
        page("openUserCenter", "");
        assertEquals(0, channelCalls("openUserCenter"));
        ChannelInterface.userCenter = "vivo";
        page("openUserCenter", "");
        assertEquals(1, channelCalls("openUserCenter"));
    }

    @Test
    public void requestPermissionAsksStorageAndPhoneAndLogsCode() {
        page("requestPermission", "");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Storage is granted and phone state denied; the app logs the result code of the request
        // callback it receives.
        Launch.answerPermissions(activity, true, false);
        assertTrue(logs("MainActivity").contains("JunSDK RequestCallback resultCode == 2"));
    }

    @Test
    public void lifecycleReachesChannelAndEngine() {
        controller.pause();
        // Pause and resume are expected to reach the engine as well as the channel.
        assertTrue(engine.paused);
        controller.resume();
        assertFalse(engine.paused);
        controller.windowFocusChanged(true).newIntent(new Intent());
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        shadowOf(activity).callOnActivityResult(1, 0, null);
        controller.pause().saveInstanceState(new Bundle()).stop().restart().destroy();
        // Each lifecycle callback driven above must appear at least once among the channel log
        // lines.
        for (String call : new String[]{"onStart", "onResume", "onWindowFocusChanged", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onPause", "onSaveInstanceState", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(call, channelCalls(call) > 0);
        }
    }
}
