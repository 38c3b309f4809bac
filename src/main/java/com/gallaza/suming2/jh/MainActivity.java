/*
 * Runs an Egret native player in a full-screen activity and connects it to a channel SDK for
 * login, second verification, payment, player reporting, user center and exit. onCreate configures
 * the player and registers the named callbacks that JS can call. When isUseSdk is true, the player
 * is initialized only after ChannelInterface.init succeeds; that callback then shows a cover image
 * and starts login. Data sent from native to JS (user info, phone info, screen and notch sizes) is
 * kept in fields and waits for isEgretInit, which JS sets by calling onEgretInit, so whichever
 * arrives second does the send. Each overridden lifecycle callback forwards to the matching
 * ChannelInterface method, and resume and focus changes also re-apply immersive mode.
 */
package com.gallaza.suming2.jh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ijunhai.sdk.common.util.SdkInfo;
import com.junhai.sdk.analysis.util.ApkInfo;
import com.junhai.sdk.analysis.util.NetworkUtil;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;
import prj.chameleon.util.PermissionUtil;

public class MainActivity extends Activity {

    /**
     * Created first in onCreate. All JS bridge calls, initialize and the pause/resume forwarding
     * go through this instance.
     */
    private EgretNativeAndroid nativeAndroid;
    private final String TAG = "MainActivity";
    /**
     * Set to true only by the onEgretInit callback from JS and never reset. Until then
     * pushScreenInfo, pushPhoneInfo and sendUserInfoToJs return without sending, because JS
     * functions cannot be called before the login page has initialized.
     */
    private boolean isEgretInit;
    /**
     * Built by readPhoneInfo. It is null until then, which makes pushPhoneInfo do nothing.
     */
    private JSONObject phoneInfo; //手机信息
    /**
     * Login result JSON, stored only when login returns code 0. sendUserInfoToJs reads uid,
     * user_name, session_id and others from it.
     */
    private JSONObject sdkUserInfo; // 玩家信息

    //封面
    private ImageView launchScreenImageView = null;
    /**
     * Player root layout, assigned when the player is initialized in either mode. The cover image
     * is added to it and later removed from it.
     */
    private FrameLayout rootLayout = null;

    //刘海屏尺寸
    private Integer liuhaiLeft;
    /**
     * The notch edges come from the first rect the notch callback reports, or are all zero when
     * the device has no notch. They stay null until that callback runs, and pushScreenInfo treats
     * a null liuhaiBottom as not ready.
     */
    private Integer liuhaiRight;
    private Integer liuhaiBottom;
    private Integer liuhaiTop;

    // 物理像素，刘海屏适配使用
    private Integer appPixelWidth;
    /**
     * The app size comes from Display.getSize. The screen size is the real display size on API 17
     * and later, and equals the app size on older devices, so JS can work out the space that
     * system bars take.
     */
    private Integer appPixelHeight;
    private Integer screenPixelWidth;
    private Integer screenPixelHeight;

    //版本控制
    private Boolean isUseSdk = true; //是否走SDK逻辑
    /**
     * Game URL. In SDK mode initSdk appends gameChannelId before it calls initialize. Otherwise
     * onCreate has already appended slgsign to it.
     */
    private String baseUrl;

    //刘海屏
    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set full screen, hide android status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The player must exist before the GL check, the config fields, setExternalInterfaces and
        // initialize, because each of them uses it.
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 onCreate stops here, so no interfaces are registered, the SDK
        // never receives onCreate or init, and no player view is set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // The mode is forced here whatever the field initializer says. The URL already has a query
        // string, so every later addition starts with an ampersand.
        isUseSdk = true;
        this.baseUrl = "https://game.example/slg/index.php?platform=junhai_android&ver=smjf_1&isweb=1";
        if(!isUseSdk){
            this.baseUrl += "&slgsign=YOUR_SLG_SIGN";
        }

        // The config is set before initialize is called, whether that happens below or later in
        // initSdk's callback.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // The interfaces are registered before any URL is loaded, so JS can call onEgretInit and
        // the rest as soon as it starts.
        this.setExternalInterfaces();

        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, so input fields stay
        // visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The SDK receives onCreate before initSdk calls ChannelInterface.init.
        ChannelInterface.onCreate(this);

        Log.d(TAG, "onCreate");

        // In SDK mode the player is created later, inside initSdk's callback. Otherwise it is
        // initialized now with baseUrl, set as the content view and covered by the loading image.
        if (isUseSdk) {
            initSdk();
        } else {
            if (!nativeAndroid.initialize(this.baseUrl)) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }

            setContentView(nativeAndroid.getRootFrameLayout());

            rootLayout = nativeAndroid.getRootFrameLayout();

            showLoadingView();
        }
        // This runs in both modes. If the notch result arrives before JS is ready, the values are
        // kept and sent later from onEgretInit.
        try{
            this.hideNavKey();
            // 检查刘海屏
            this.checkScreenAndLiuhai();
        }catch (Exception e) {
            Log.d(TAG, "设置虚拟键盘隐藏失败1" + e.toString());
        }


    }

    // 检查是否有刘海，并且获得宽高进行适配
    private void checkScreenAndLiuhai(){
        // JS can also call this through the checkScreenAndLiuhai interface, so the size fields may
        // be overwritten with fresh values. Only Error is caught here; exceptions reach the catch
        // in onCreate or the player's callback.
        try {
            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point appSize = new Point();
            display.getSize(appSize);
            this.appPixelWidth = appSize.x;
            this.appPixelHeight = appSize.y;

            // The screen size defaults to the app size so that pre-17 devices still send numbers.
            // For example, if getSize returns 1080x2214 and getRealSize returns 1080x2340, JS
            // receives both pairs and can read off the 126-pixel gap.
            this.screenPixelWidth = appSize.x;
            this.screenPixelHeight = appSize.y;

            /**
             * 4.2 手机尺寸
             * Build.VERSION.SDK_INT >= 17
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                display.getRealSize(realSize);
                this.screenPixelWidth = realSize.x;
                this.screenPixelHeight = realSize.y;
            }

            notchScreenManager.setDisplayInNotch(this);  // 允许内容显示到刘海区域
            // The result comes back through a callback. Only the first rect in notchRects is used,
            // because the loop breaks after one. A notched device that reports an empty list
            // leaves the fields unchanged and sends nothing.
            notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    if (notchScreenInfo.hasNotch) {
                        for (Rect rect : notchScreenInfo.notchRects) {
                            liuhaiLeft = rect.left;
                            liuhaiTop = rect.top;
                            liuhaiRight = rect.right;
                            liuhaiBottom = rect.bottom;
                            pushScreenInfo();
                            break;
                        }
                    } else {
                        // Zeros mean no notch. They also make liuhaiBottom non-null, so
                        // pushScreenInfo will send.
                        liuhaiLeft = 0;
                        liuhaiTop = 0;
                        liuhaiRight = 0;
                        liuhaiBottom = 0;
                        pushScreenInfo();
                    }
                }
            });
        }catch (Error e){
            Log.i(TAG,"checkScreenAndLiuhai error ");
        }

    }

    /**
     * Sends the eight size values as one JSON string to the JS pushScreenInfo function. It is
     * called from the notch callback and from onEgretInit, and the call that comes second does the
     * send. Checking only liuhaiBottom is enough, because all four edges are set together and the
     * pixel sizes are set before the notch query starts.
     */
    private void pushScreenInfo() {
        // 登录页面初始化完成之前，不能执行js函数
        if(this.liuhaiBottom == null || !isEgretInit){
            return;
        }

        try {
            JSONObject screenInfo = new JSONObject();
            screenInfo.put("screenPixelWidth", screenPixelWidth);
            screenInfo.put("screenPixelHeight", screenPixelHeight);
            screenInfo.put("appPixelWidth", appPixelWidth);
            screenInfo.put("appPixelHeight", appPixelHeight);
            screenInfo.put("liuhaiBottom", liuhaiBottom);
            screenInfo.put("liuhaiTop", liuhaiTop);
            screenInfo.put("liuhaiLeft", liuhaiLeft);
            screenInfo.put("liuhaiRight", liuhaiRight);
            // A JSONException from put is swallowed, and then nothing is sent.
            this.nativeAndroid.callExternalInterface("pushScreenInfo", screenInfo.toString());
        } catch (JSONException e) {
        }
    }


    /**
     * Called from JS through requestImeiPermission. Both branches end in readPhoneInfo, which
     * checks the permission again itself, so a denied request still yields phone info, with empty
     * imei and imsi and a pseudo ID as uuid.
     */
    private void checkImeiPermission(){
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
            readPhoneInfo();
        } else {
            List<PermissionParam> permissionList = new ArrayList<>();
            PermissionParam permissionParam1 = new PermissionParam();
            permissionParam1.setPermission(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(permissionParam1);
            // The result code only selects what is logged; readPhoneInfo runs for every code,
            // including ones not listed.
            PermissionUtil.requestPermissions(this, permissionList, new Action() {
                @Override
                public void onAction(int resultCode, List<PermissionParam> grantPermissions, List<PermissionParam> deniedPermissions) {
                    Log.d(TAG, "junhai request permission result:" + resultCode);
                    switch (resultCode) {
                        case 0:
                            Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + grantPermissions.size());
                            break;
                        case 1:
                            Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + deniedPermissions.size());
                            break;
                        case 2:
                            Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + grantPermissions.size());
                            Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + deniedPermissions.size());
                            break;
                    }
                    readPhoneInfo();
                }
            });
        }
    }


    /**
     * Gathers device identity, build, network and package version data into phoneInfo and then
     * sends it to JS. It is called after SDK init (whether init succeeded or failed) and after the
     * IMEI permission flow. Any exception stops the build. If the exception comes after phoneInfo
     * has been reassigned, the field keeps a partly filled object that is not sent until
     * onEgretInit sends it.
     */
    private void readPhoneInfo(){
        try {

            String imei ="";
            String imsi = "";
            String uuid = "";
            Context context = this.getApplicationContext();
            // Without READ_PHONE_STATE, imei and imsi stay empty strings and uuid falls back to
            // the pseudo ID below.
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
                imsi = telephonyManager.getSubscriberId();
                uuid = imei;
            }
            // getDeviceId can also return null, so both null and empty values fall back to the
            // pseudo ID.
            if (uuid == null || uuid.equals("")) {
                uuid = this.getUniquePsuedoID();
            }
            //读取玩家手机信息
            String brand = Build.BRAND;
            String model = Build.MODEL;
            // Build.VERSION.SDK is the API level as a string. It is sent as os_ver.
            String sdk = Build.VERSION.SDK;
            String networkType = NetworkUtil.getCurrentNetworkType(MainActivity.this);
            String ip = NetworkUtil.getIP();


            this.phoneInfo = new JSONObject();
            this.phoneInfo.put("imei", imei);
            this.phoneInfo.put("imsi", imsi);
            this.phoneInfo.put("uuid", uuid);
            this.phoneInfo.put("brand", brand);
            this.phoneInfo.put("model", model);
            this.phoneInfo.put("os_ver", sdk);
            this.phoneInfo.put("os", "android");
            this.phoneInfo.put("networkType", networkType);
            this.phoneInfo.put("ip", ip);


            // The APK details are nested as their own object under apkInfo, not merged into the
            // top level.
            JSONObject apkInfo = ApkInfo.getDeviceInfo(this);
            this.phoneInfo.put("apkInfo", apkInfo);


            //用户版本号，内部版本号
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
            String verName = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            this.phoneInfo.put("versionCode", versionCode);
            this.phoneInfo.put("verName", verName);

            Log.d(TAG, "游戏信息");
            Log.d(TAG, this.phoneInfo.toString());
            // pushPhoneInfo skips the send until JS has called onEgretInit, which then sends this
            // stored object.
            this.pushPhoneInfo();

        } catch(Exception e) {
            Log.d(TAG, "------获取游戏信息出错");
        }
    }

    //功能：复制str到剪切板
    private boolean copyStr(String str){
        // Returns false if getting the clipboard service or setting the clip throws, and true
        // otherwise. The onCopyStr interface ignores the result.
        try
        {
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            ClipData mClipData = ClipData.newPlainText("Label", str);
            cm.setPrimaryClip(mClipData);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    //获取设备id
    private String getUniquePsuedoID() {
        // Builds a fixed prefix followed by seven digits, each the length of one Build string mod
        // 10. For example, a BRAND six characters long contributes 6, and one twelve characters
        // long contributes 2. The hashCode of the prefix becomes the UUID's high 64 bits and the
        // serial's hashCode the low bits, so the same build values always give the same ID.
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10;

        String serial = "serial";

        String ret="";
        try {
            // SERIAL is read through reflection. Any failure, including a missing field or a null
            // value whose toString throws, falls back to the literal, which is also the value set
            // before the try.
            serial = Build.class.getField("SERIAL").get(null).toString();

            ret = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";

            ret = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }

        return ret;
    }


    // 推送手机信息
    private void pushPhoneInfo(){
        // 登录页面初始化完成之前，不能执行js函数
        if(this.phoneInfo == null || !isEgretInit){
            return;
        }
        // Sends the whole phoneInfo JSON to the JS setPhoneInfo function. A later readPhoneInfo or
        // onEgretInit sends the latest object again.
        String tmp = this.phoneInfo.toString();
        this.nativeAndroid.callExternalInterface("setPhoneInfo", tmp);
        Log.d(TAG, "pushPhoneInfo: " + tmp);
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    @SuppressLint("InlinedApi")
    public void hideNavKey() {

        // From API 12 through 18 only the navigation bar is hidden. On 19 and later, immersive
        // sticky mode hides both bars and lets them reappear only briefly on a swipe. It is
        // re-applied on resume, on focus change, after the login callback, after the payment
        // callback and from JS, since each of these can follow a change in the window's system UI
        // state.
        Log.d(TAG, "设置虚拟按钮隐藏" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            Log.d(TAG, "设置虚拟按钮隐藏");
            View decorView = getWindow().getDecorView();
            // setSystemUiVisibility replaces the flags rather than adding to them, so only the
            // full set applied below stays in effect.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    //注册外部接口
    private void setExternalInterfaces() {

        // onEgretInit is the readiness signal. It sets isEgretInit first and then sends user,
        // phone and screen info that may have been stored before JS was ready; each of those sends
        // still checks its own data.
        this.nativeAndroid.setExternalInterface("onEgretInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: onEgretInit ");
                isEgretInit = true;

                sendUserInfoToJs();
                pushPhoneInfo();
                pushScreenInfo();

            }
        });

        //显示登录视图
        this.nativeAndroid.setExternalInterface("onShowLoginView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: onShowLoginView ");
                // Removes the cover image once the login view is showing.
                hideLoadingView();
            }
        });

        //游戏加载配置
        this.nativeAndroid.setExternalInterface("onGameInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Only logged; the game configuration string is not used on the native side.
                String str = "Native get message: onGameInit ";
                str += message;
                Log.d(TAG, str);
            }
        });

        //功能：复制str到剪切板
        this.nativeAndroid.setExternalInterface("onCopyStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String str = "Native get message: onCopyStr ";
                str += message;

                // The message itself is the text copied, and no success flag goes back to JS.
                copyStr(message);

                Log.d(TAG, str);
            }
        });

        // 检查是否有刘海
        this.nativeAndroid.setExternalInterface("checkScreenAndLiuhai", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Measures and queries the notch again. pushScreenInfo sends the fresh values if
                // JS is ready.
                checkScreenAndLiuhai();
            }
        });


        // JS passes the server's second-verification response. When ret is 1, user_id and
        // access_token from content are wrapped as code 0 plus loginInfo with uid and token,
        // passed to ChannelInterface.onLoginRsp, and then player info is requested. Any other ret
        // logs out, and a successful logout starts login again. A missing ret or malformed JSON is
        // only logged.
        this.nativeAndroid.setExternalInterface("onLoginVerify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG,"二次验证");
                try {
                    JSONObject retJson = new JSONObject(message);
                    int ret = retJson.getInt("ret");
                    if(ret == 1){
                        JSONObject content = retJson.optJSONObject("content");
                        JSONObject loginRsp = new JSONObject();
                        loginRsp.put("code", 0);

                        JSONObject loginInfo = new JSONObject();
                        loginInfo.put("uid", content.optString("user_id"));
                        loginInfo.put("token", content.optString("access_token"));

                        loginRsp.put("loginInfo", loginInfo);
                        Log.d(TAG,"二次验证 uid " + loginInfo.optString("uid"));

                        //继续走login逻辑
                        ChannelInterface.onLoginRsp(loginRsp.toString());
                        getPlayerInfo();
                    }else{
                        logout();
                    }

                } catch (JSONException e) {
                    Log.d(TAG,"二次验证处理错误:");
                    Log.d(TAG,e.toString());
                }
            }
        });

        // 玩家信息上报
        this.nativeAndroid.setExternalInterface("uploadUserData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG,"玩家信息上报:"+ message);
                // Outside SDK mode the report is only logged.
                if(isUseSdk){
                    uploadUserData(message);
                }


            }
        });

        // 请求充值
        this.nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String buyItemStr) {
                // Outside SDK mode payment requests do nothing at all.
                if(isUseSdk){
                    buy(buyItemStr);
                }
            }
        });

        //退出登录
        this.nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logout();
            }
        });

        this.nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Login starts 500 ms after the JS request. An exception thrown while starting it
                // is only logged.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try{
                            login();
                        }catch (Exception e)
                        {
                            Log.d(TAG,e.toString());

                        }

                    }
                }, 500);
            }
        });

        // 隐藏虚拟键盘
        this.nativeAndroid.setExternalInterface("hideNavKey", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    hideNavKey();
                }catch (Exception e)
                {
                    Log.d(TAG,"设置虚拟键盘隐藏失败 jsHideNavKey" + e.toString());
                }
            }
        });

        // 申请获取手机信息权限
        this.nativeAndroid.setExternalInterface("requestImeiPermission", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A failure starting the permission flow is logged, so the exception does not
                    // pass back to the player.
                    checkImeiPermission();
                }catch (Exception e)
                {
                    Log.d(TAG,"调起checkImeiPermission失败" + e.toString());
                }
            }
        });

        // 打开用户中心
        this.nativeAndroid.setExternalInterface("openUserCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                openUserCenter();
            }
        });

        // 请求权限
        this.nativeAndroid.setExternalInterface("requestPermission", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Unlike requestImeiPermission, this asks for storage and phone state together and
                // reads nothing afterwards.
                requestPermission();
            }
        });

    }



    /**
     * sdk 初始化
     */
    private void initSdk() {
        // Whether the game runs depends on the ChannelInterface.init result. Code 0 initializes
        // the player with baseUrl plus the game channel id, installs its layout, shows the cover
        // and starts login. Any other code only logs and shows a toast, and no player view is set.
        // readPhoneInfo runs in both cases.
        final Context context = this.getApplicationContext();

        ChannelInterface.init(this, true, new IDispatcherCb() {
            public void onFinished(int retCode, JSONObject json) {
                Log.d(TAG, "init retCode:" + retCode);
                Log.d(TAG, "init json: " + json);

                Log.i(TAG, "after init, channel_id: " + ChannelInterface.getChannelID());
                Log.i(TAG, "after init, game_channel_id: " + ChannelInterface.getGameChannelId());

                if (retCode == 0) {
                    // For example, with game channel id 1001 the URL ends with isweb=1 and then
                    // gameChannelId=1001.
                    String gameUrl = MainActivity.this.baseUrl + "&gameChannelId=" + ChannelInterface.getGameChannelId();
                    // If initialize fails, this return also skips readPhoneInfo at the end of the
                    // callback.
                    if (!nativeAndroid.initialize(gameUrl)) {
                        Toast.makeText(context, "Initialize native failed.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    setContentView(nativeAndroid.getRootFrameLayout());
                    rootLayout = nativeAndroid.getRootFrameLayout();
                    // The cover is added only after setContentView, so it sits on top of the live
                    // player layout.
                    showLoadingView();

                    login();
                } else {
                    Log.w(TAG, "init fail");
                    Toast.makeText(MainActivity.this, "init fail", Toast.LENGTH_SHORT).show();
                }
                readPhoneInfo();
            }
        });
    }

    //显示封面
    private void showLoadingView() {
        // Loads the cover JPEG from the APK assets and stretches it with FIT_XY over the whole
        // player layout. A missing asset or a decode failure is logged, and the game then shows
        // without a cover.
        try {
            this.launchScreenImageView = new ImageView(this);
            InputStream stream = this.getResources().getAssets().open("game/resource/login/login.jpg");
            Drawable drawable = Drawable.createFromStream(stream, "src");
            stream.close();

            launchScreenImageView.setImageDrawable(drawable);
            launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(launchScreenImageView, params);
        } catch (Exception e) {
            Log.d(TAG, "显示loadingview报错");
            Log.d(TAG, e.toString());
        }
    }

    //隐藏封面
    private void hideLoadingView() {
        // Runs on the UI thread because it changes the view tree. The null check makes later
        // onShowLoginView calls do nothing. Clearing the drawable and its callback drops the
        // view's references to the image.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (launchScreenImageView != null) {
                        rootLayout.removeView(launchScreenImageView);
                        Drawable drawable = launchScreenImageView.getDrawable();
                        launchScreenImageView.setImageDrawable(null);
                        if (drawable != null) {
                            drawable.setCallback(null);
                        }
                        launchScreenImageView = null;

                    }
                }catch (Error e){

                }

            }
        });
    }

    //登录
    private void login() {
        // Code 0 stores the result JSON and sends it to JS, or holds it until onEgretInit. Any
        // nonzero code starts login again after 500 ms, with no retry limit. The
        // AccountActionListener handles logouts from the SDK side by calling jsLogoutCallback,
        // without starting login again here.
        ChannelInterface.login(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject json) {
                Log.d(TAG, "login finished, retCode=" + retCode);
                if (json != null) {
                    Log.d(TAG, "login finished, uid: " + json.optString("uid"));
                    Log.d(TAG, "login finished, keys: " + json.names());
                }
                // 登录界面返回后重新隐藏虚拟按键
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try{
                            hideNavKey();
                        }catch (Exception e)
                        {
                            Log.d(TAG,"设置虚拟键盘隐藏失败1" + e.toString());
                        }

                    }
                }, 500);


                if (retCode == 0) {
                    try{
                        Log.d(TAG, "login SUCCESS");
                        // Replaces any earlier login's data. An exception while sending is
                        // swallowed by the empty catch.
                        sdkUserInfo = json;
                        sendUserInfoToJs();

                    }catch (Exception e)
                    {

                    }

                }
                else{
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            login();
                        }
                    }, 500);
                }
            }
        }, new AccountActionListener() {
            @Override
            public void onAccountLogout() {
                Log.d(TAG, "onAccountLogout");
                nativeAndroid.callExternalInterface("jsLogoutCallback", "");
            }
        });
    }

    /**
     * Needs both JS readiness and a login result. It is called after a successful login and from
     * onEgretInit, so the second of the two sends. get throws when any of uid, user_name,
     * session_id or others is missing, and then nothing is sent. The channel ids and game id are
     * read fresh from the SDK at send time.
     */
    private void sendUserInfoToJs(){
        if(!isEgretInit || sdkUserInfo == null){
            if(!isEgretInit){
                Log.d(TAG, "发送信息到js层失败:白鹭文件未下载");
            }
            if(sdkUserInfo == null){
                Log.d(TAG, "发送信息到js层失败:玩家数据未初始化");
            }
            return;
        }

        Log.d(TAG, "sendUserInfoToJs"+ sdkUserInfo.optString("uid"));
        try{
            JSONObject data = new JSONObject();
            data.put("uid", sdkUserInfo.get("uid"));
            data.put("user_name", sdkUserInfo.get("user_name"));
            data.put("session_id", sdkUserInfo.get("session_id"));
            data.put("channel_id", ChannelInterface.getChannelID());
            data.put("game_channel_id", ChannelInterface.getGameChannelId());
            data.put("game_id", SdkInfo.getInstance().getGameId());
            data.put("others", sdkUserInfo.get("others"));

            nativeAndroid.callExternalInterface("setSdkUserInfo", data.toString());
        }catch(JSONException e){

        }
    }

    // 退出登录
    private void logout(){
        // Only result code 22 counts as success. JS is told through jsLogoutCallback, and login
        // starts again 500 ms later. Any other code is only logged, and the game state stays as it
        // was.
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonData) {

                if(22 == resultCode){

                    Log.d(TAG, "SDK logout success!");

                    nativeAndroid.callExternalInterface("jsLogoutCallback", "");
                    //重新初始化账号登录
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            login();
                        }
                    }, 500);
                }
                else {

                    Log.d(TAG, "SDK logout fail!");
                }
            }
        });
    }

    //请求购买
    private void buy(final String buyItemStr){
        // Maps the order JSON from JS onto PayParam. Every key is required because getInt and
        // getString throw, so a missing or non-numeric value aborts the purchase before the SDK is
        // called. total_charge and product_amount must be integers, though getInt also accepts
        // numeric strings.
        try {
            Log.d(TAG, "请求购买 js 数据:" + buyItemStr);
            JSONObject buyData = new JSONObject(buyItemStr);
            final int productCount = buyData.getInt("product_amount");
            final String productName = buyData.getString("product_name");
            PayParam payParam = new PayParam();

            payParam.setRealPayMoney(buyData.getInt("total_charge")); //支付金额
            payParam.setOrderId(buyData.getString("out_trade_no")); //订单号

            payParam.setRoleId(buyData.getString("role_id")); //角色
            payParam.setRoleName(buyData.getString("role_name")); //角色名称
            payParam.setServerId(buyData.getString("server_id")); //服务器id
            payParam.setProductID(buyData.getString("product_id")); //商品id
            payParam.setProductCount(productCount); //商品数量
            payParam.setProductName(productName); //商品名
            payParam.setPayInfo(buyData.getString("product_desc")); //商品描述
            payParam.setNotifyUrl(buyData.getString("callback_url")); //回调地址

            Log.d(TAG, "请求购买发送的数据:" + payParam);

            ChannelInterface.buy(MainActivity.this, payParam, new IDispatcherCb() {
                @Override
                public void onFinished(int retCode, JSONObject json) {

                    // Only retCode 0 calls the JS jsPayCallbak function. Failures are only logged,
                    // and nothing goes back to JS.
                    if (retCode == 0) {
                        Log.i(TAG, "sdk返回支付成功");
                        nativeAndroid.callExternalInterface("jsPayCallbak", "");
                    } else {
                        Log.i(TAG, "sdk返回支付失败");
                    }

                    try{
                        // Immersive mode is applied again after the payment callback, whatever the
                        // result.
                        hideNavKey();
                    }catch (Exception e)
                    {
                        Log.d(TAG,"充值返回 设置虚拟键盘隐藏失败" + e.toString());
                    }

                }
            });
        }catch (JSONException e){
            Log.d(TAG,"支付：error");
            Log.d(TAG,e.toString());
        }

    }

    /**
     * Called only after a second verification with ret 1. Codes 40, 41 and 42 select an
     * anti-addiction call to JS. Whatever the code, the six profile fields are then copied to
     * jsGetPlayerInfo. If a field is missing, get throws and that send is skipped, even though the
     * anti-addiction call has already gone out.
     */
    private void getPlayerInfo() {
        ChannelInterface.getPlayerInfo(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject jsonData) {
                try{
                    if (retCode == 41) {
                        // With code 41 an empty age string counts as 0. So an age of "" or "16"
                        // sends "1", and "20" sends "0".
                        int age = 0;
                        if ("".equals(jsonData.getString("age")))
                            age = 0;
                        else
                            age = jsonData.getInt("age");

                        nativeAndroid.callExternalInterface("jsSetIsAntiAddiction", age < 18 ? "1" : "0");
                    } else if (retCode == 40) {
                        nativeAndroid.callExternalInterface("jsSetIsAntiAddiction", "1");
                    } else if (retCode == 42) {
                        nativeAndroid.callExternalInterface("jsShowAntiAddiction", "");
                    }

                    JSONObject data = new JSONObject();
                    data.put("retCode", retCode);
                    data.put("age", jsonData.get("age"));
                    data.put("is_adult", jsonData.get("is_adult"));
                    data.put("real_name_authentication", jsonData.get("real_name_authentication"));
                    data.put("mobile", jsonData.get("mobile"));
                    data.put("real_name", jsonData.get("real_name"));
                    data.put("id_card", jsonData.get("id_card"));
                    nativeAndroid.callExternalInterface("jsGetPlayerInfo", data.toString());
                    Log.d(TAG, jsonData.toString());
                }catch (JSONException e)
                {
                    Log.d(TAG,"处理玩家信息错误");
                    Log.d(TAG, e.toString());
                }


            }
        });
    }

    //退出游戏
    private void exit() {
        // Reached only from the back button, and only in SDK mode, so in the other mode back does
        // nothing. Code 25, logged as the channel having its own exit UI, quits unless data is
        // null or its content is 33 (a missing content also defaults to 33). Code 26 shows the
        // game's own confirm dialog, and its negative button quits.
        if (isUseSdk) {
            ChannelInterface.exit(MainActivity.this, new IDispatcherCb() {
                @Override
                public void onFinished(int result, JSONObject data) {
                    switch (result) {
                        case 25:
                            Log.d(TAG, "channel has exit ui");
                            int value = 33;
                            if (data != null) {
                                value = data.optInt("content", 33);
                            }
                            if (value != 33) {
                                Log.d(TAG, "slg游戏退出");
                                // After finish, System.exit(0) ends the process at once, so the
                                // remaining lifecycle callbacks, including the SDK's onDestroy,
                                // may not run.
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                            break;
                        case 26:
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Log.d(TAG, "slg游戏退出");
                                    MainActivity.this.finish();
                                    System.exit(0);
                                }
                            }).setMessage("确定要退出游戏吗?").create().show();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour never runs. The activity closes from back only through the
        // quitting branches in exit.
        exit();
    }

    /**
     * 玩家信息上报
     */
    private void uploadUserData(String jsonStr){
        // Maps the JS report fields onto UserUploadParam. Every key is required, and level, vip,
        // gold, bornTime, up_level_time and action_type are read as ints. Career level is always
        // 0. A missing or non-numeric key aborts the upload and is logged, and the SDK is not
        // called.
        try {
            JSONObject data = new JSONObject(jsonStr);

            UserUploadParam userParam = new UserUploadParam();
            userParam.setServerId(data.getString("server_id"));
            userParam.setServerName(data.getString("server_name"));
            userParam.setRoleId(data.getString("uid"));
            userParam.setRoleName(data.getString("user_name"));
            userParam.setRoleLevel(data.getInt("level"));
            userParam.setPartyName(data.getString("party")); // 工会信息
            userParam.setVipLevel(data.getInt("vip"));  // vip信息
            userParam.setBalance(data.getInt("gold")); // 玩家金币
            userParam.setCareer_level(0);
            // getString is used for logging only; the value is read again as an int on the next
            // line.
            Log.d(TAG, data.getString("bornTime"));
            userParam.setRoleCreateTime(data.getInt("bornTime"));
            userParam.setRoleUpdateTime(data.getInt("up_level_time")); // 玩家升级时间戳
            userParam.setActionType(data.getInt("action_type"));

            ChannelInterface.uploadUserData(this, userParam);
            Log.d(TAG, "玩家信息上报成功 params: " + userParam);
        } catch (JSONException e) {
            Log.d(TAG,"处理玩家信息上报时出错");
            Log.d(TAG, e.toString());
        }
    }

    private void openUserCenter() {
        // hasUserCenter returns a channel name. Only the four names listed open the SDK user
        // center. An empty string or any other name does nothing, and a null return would make the
        // string switch throw.
        String userCenter = ChannelInterface.hasUserCenter();
        Log.i(TAG, "userCenter = " + userCenter);
        switch (userCenter) {
            case "":
            break;
            case "ysdk":
            case "9377juhe":
            case "oppo":
            case "vivo":
            {
                Log.i(TAG, "调用 ChannelInterface.openUserCenter");
                ChannelInterface.openUserCenter(this, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if (retCode == 0) {
                            Log.i(TAG, "open user center success");
                        } else {
                            Log.w(TAG, "open user center fail");
                        }
                    }
                });
            }
            break;
        }

    }

    // 请求权限
    private void requestPermission() {
// 参数封装对象
        List<PermissionParam> permissionList = new ArrayList<>();
// 文件读写操作
        PermissionParam permissionParam1 = new PermissionParam();
        // Both permissions are requested in one call. The result only affects logging, and neither
        // readPhoneInfo nor any JS function is called afterwards.
        permissionParam1.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
// 读取手机状态
        PermissionParam permissionParam2 = new PermissionParam();
        permissionParam2.setPermission(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(permissionParam1);
        permissionList.add(permissionParam2);
        PermissionUtil.requestPermissions(this, permissionList, new Action() {
            @Override
            public void onAction(int resultCode, List<PermissionParam> grantPermissions, List<PermissionParam> deniedPermissions) {
                Log.d(TAG, "JunSDK RequestCallback resultCode == " + resultCode);
                switch (resultCode) {
                    case 0:
                        Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + grantPermissions.size());
                        break;
                    case 1:
                        Log.d(TAG, "REQUEST_PERMISSION_ALL_DENIED" + deniedPermissions.size());
                        // 申请的权限全部被拒绝
                        break;
                    case 2:
                        Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + grantPermissions.size());
                        Log.d(TAG, "REQUEST_PERMISSION_BOTH_HAS" + deniedPermissions.size());
                        // 申请的权限有一项或多项通过，一项或多项被拒绝
                        break;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // The SDK resumes before the player. Immersive mode is applied again because the bars may
        // have come back while the activity was in the background.
        super.onResume();
        ChannelInterface.onResume(this);
        nativeAndroid.resume();
        Log.d(TAG, "onResume");
        try{
            this.hideNavKey();
        }catch (Exception e)
        {
            Log.d(TAG,"设置虚拟键盘隐藏失败1" + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelInterface.onPause(this);
        // The reverse of onResume: the SDK is paused first, then the player.
        nativeAndroid.pause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelInterface.onStart(this);
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the SDK can handle intents delivered to the running instance of this
        // activity.
        ChannelInterface.onNewIntent(this, intent);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded after super so activities that the SDK started for a result receive their
        // results.
        ChannelInterface.onActivityResult(this, requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs and SDK windows close, so immersive mode is applied again
        // here as well.
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
        Log.d(TAG, "onWindowFocusChanged");
        try{
            this.hideNavKey();
        }catch (Exception e)
        {
            Log.d(TAG,"设置虚拟键盘隐藏失败onWindowFocusChanged" + e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ChannelInterface.onSaveInstanceState(this, outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ChannelInterface.onConfigurationChanged(this, configuration);
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so the SDK can match the request codes of the permission requests
        // it issued.
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keeps the default key handling; back presses go to onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is torn down after the framework's own onDestroy.
        ChannelInterface.onDestroy(this);
        Log.d(TAG, "onDestroy");
    }
}
