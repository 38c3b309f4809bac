// Stand-in for the channel SDK (a sign-in and billing service, not served by any registry). Every call is logged.
// init answers at once with initCode; buy answers at once, unpaid unless a test's own setPayResult(0) says otherwise.
// login, logout, exit, getPlayerInfo and openUserCenter show the channel's UI: their callback waits until whoever
// plays that UI calls finish(call, retCode, json), and accountLogout() is the account UI logging out.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.PermissionUtil;

public class ChannelInterface {

    private static final String TAG = "ChannelInterface";
    public static final int UNPAID = 11;

    public static String channelId = "junhai";
    public static String gameChannelId = "1001";
    /** The channel's user-center name; empty when it has none. */
    public static String userCenter = "";
    public static int initCode = 0;
    /** What the last uploadUserData and onLoginRsp got. */
    public static UserUploadParam uploadedUserData;
    public static String loginRsp;

    private static int payResult = UNPAID;
    private static final Map<String, IDispatcherCb> waiting = new HashMap<>();
    private static AccountActionListener accountActionListener;

    /** Only a test sets what buy answers. */
    public static void setPayResult(int retCode) {
        payResult = retCode;
    }

    /** Whoever plays the channel's UI ends the waiting call (login, logout, exit, getPlayerInfo, openUserCenter). */
    public static void finish(String call, int retCode, String json) throws JSONException {
        IDispatcherCb cb = waiting.remove(call);
        Log.d(TAG, "finish " + call + " " + retCode + " " + json);
        if (cb == null) {
            Log.w(TAG, "no " + call + " is waiting");
            return;
        }
        cb.onFinished(retCode, json == null ? null : new JSONObject(json));
    }

    /** The channel's account UI logs the user out. */
    public static void accountLogout() {
        Log.d(TAG, "accountLogout");
        if (accountActionListener != null) {
            accountActionListener.onAccountLogout();
        }
    }

    private static void show(String call, IDispatcherCb cb) {
        Log.d(TAG, call);
        waiting.put(call, cb);
    }

    public static void init(Activity activity, boolean isLandscape, IDispatcherCb cb) {
        Log.d(TAG, "init " + initCode);
        cb.onFinished(initCode, new JSONObject());
    }

    public static String getChannelID() {
        return channelId;
    }

    public static String getGameChannelId() {
        return gameChannelId;
    }

    public static String hasUserCenter() {
        return userCenter;
    }

    public static void login(Activity activity, IDispatcherCb cb, AccountActionListener listener) {
        accountActionListener = listener;
        show("login", cb);
    }

    public static void onLoginRsp(String rsp) {
        Log.d(TAG, "onLoginRsp " + rsp);
        loginRsp = rsp;
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        show("logout", cb);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        show("exit", cb);
    }

    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) {
        show("getPlayerInfo", cb);
    }

    public static void openUserCenter(Activity activity, IDispatcherCb cb) {
        show("openUserCenter", cb);
    }

    public static void buy(Activity activity, PayParam payParam, IDispatcherCb cb) {
        Log.d(TAG, "buy " + payParam + " -> " + payResult);
        cb.onFinished(payResult, new JSONObject());
    }

    public static void uploadUserData(Activity activity, UserUploadParam param) {
        Log.d(TAG, "uploadUserData " + param);
        uploadedUserData = param;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }
    public static void onStart(Activity activity) { Log.d(TAG, "onStart"); }
    public static void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }
    public static void onResume(Activity activity) { Log.d(TAG, "onResume"); }
    public static void onPause(Activity activity) { Log.d(TAG, "onPause"); }
    public static void onStop(Activity activity) { Log.d(TAG, "onStop"); }
    public static void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }
    public static void onNewIntent(Activity activity, Intent intent) { Log.d(TAG, "onNewIntent"); }
    public static void onSaveInstanceState(Activity activity, Bundle outState) { Log.d(TAG, "onSaveInstanceState"); }
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) { Log.d(TAG, "onWindowFocusChanged"); }
    public static void onConfigurationChanged(Activity activity, Configuration configuration) { Log.d(TAG, "onConfigurationChanged"); }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
