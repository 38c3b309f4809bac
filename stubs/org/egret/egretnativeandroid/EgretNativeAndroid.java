// Stand-in for the Egret native engine and its renderer (not served by any registry). The game page itself is not
// here: its calls arrive through callFromPage, and what the app sends it is logged and kept in received.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    /** What the page has received, each as {name, message}, oldest first. */
    public final List<String[]> received = new ArrayList<>();
    public String url;
    public boolean paused;

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        Log.d(TAG, "initialize " + url);
        this.url = url;
        rootFrameLayout = new FrameLayout(activity);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "page <- " + name + " " + message);
        received.add(new String[]{name, message});
    }

    /** The page calls the interface registered under name, on the calling thread. */
    public void callFromPage(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.w(TAG, "page -> " + name + ": no such interface");
            return;
        }
        Log.d(TAG, "page -> " + name + " " + message);
        nativeInterface.callback(message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
