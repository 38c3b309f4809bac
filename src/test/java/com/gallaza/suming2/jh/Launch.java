/*
 * Runs the app from a script rather than from assertions. run reads the file named by the script
 * property and skips blank lines and lines starting with #. It hands each other line to step, then
 * drains the main looper so that work the step posted runs before the next line. step picks an
 * action by the line's first word: a page call, a channel answer, a user action, a clock advance
 * or a clipboard read. start, engine and answerPermissions are shared with MainActivityTest.
 * blockExit stays installed for the whole run, so an app quit ends the script and not the JVM.
 */
package com.gallaza.suming2.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import prj.chameleon.channelapi.ChannelInterface;

/**
 * Starts MainActivity in Robolectric, then plays the page, the channel's UI and the user from the script named by
 * -Dscript, one step a line, printing what the app logs and what the page receives. Not in the default test run:
 * mvn -q test -Dtest=Launch -Dscript=example.script
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts MainActivity on a device with GL ES 2.0, which Robolectric's device does not report by default. */
    static ActivityController<MainActivity> start() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Context context = RuntimeEnvironment.getApplication();
        // This is set on the application's ActivityManager before the activity is built, because
        // MainActivity checks it while it is created. MainActivityTest's no-GL test replaces it
        // the same way with an empty ConfigurationInfo.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // controller already holds a running activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static EgretNativeAndroid engine(MainActivity activity) {
        // This reads MainActivity's private field by reflection, so renaming that field breaks
        // every caller at run time rather than at compile time.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** System.exit throws SecurityException instead of ending the JVM, until the security manager is removed. */
    static void blockExit() {
        // The empty checkPermission lets every other check pass. Without it, installing a security
        // manager could refuse file reads, reflection and the later setSecurityManager(null).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            // checkExit is overridden on its own because the default checkExit defers to
            // checkPermission, which now allows everything; without this override, System.exit
            // would still end the JVM.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    /** The user answers the pending permission request, one answer a permission; Android hands the answer back. */
    static void answerPermissions(Activity activity, boolean... yes) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // New entries are 0, which equals PERMISSION_GRANTED, so the loop only has to write
        // denials.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // A permission with no matching answer counts as denied. For example, two requested
            // permissions with yes = {true} grant the first and deny the second.
            if (i < yes.length && yes[i]) {
                // The grant goes to the application's shadow so that later permission checks by
                // the app report it as granted, not just the result handed back here.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        System.out.println("answered " + Arrays.toString(request.requestedPermissions) + " " + Arrays.toString(yes));
        // The requested names and their results travel in these two extras, which is the form
        // dispatchRequestPermissionsResult reads before it calls onRequestPermissionsResult with
        // the request code.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public API, so it is reached by reflection on
        // Activity.class.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void run() throws Exception {
        // Everything the app and the engine write through android.util.Log is printed alongside
        // the script's own output.
        ShadowLog.stream = System.out;
        blockExit();
        try {
            MainActivity activity = start().get();
            // With no -Dscript set, Paths.get receives null and throws NullPointerException before
            // any step runs.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    step(activity, line.trim().split(" ", 2));
                    // idle() runs only tasks that are already due. Work the app delays, such as a
                    // retry, needs a later "wait" step.
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (SecurityException e) {
                    System.out.println("app quit: " + e.getMessage());
                    // An app quit ends the script early; the finally block still removes the
                    // security manager.
                    return;
                }
            }
        } finally {
            // The security manager is removed so that other tests in the same JVM can exit and run
            // normally.
            System.setSecurityManager(null);
        }
    }

    private static void step(MainActivity activity, String[] words) throws Exception {
        // For example, "page login {}" gives words = {"page", "login {}"}, and rest is "" when the
        // line has only a command.
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "page":
                String[] call = rest.split(" ", 2);
                // rest is split once more into the interface name and its message, so "page pay
                // {...}" calls pay with the whole JSON, spaces included.
                engine(activity).callFromPage(call[0], call.length > 1 ? call[1] : "");
                break;
            case "sdk":
                // A limit of 3 keeps any spaces inside the JSON. "sdk login 0 {...}" gives call
                // login, code 0 and that JSON, while "sdk logout 22" passes null as the JSON.
                String[] answer = rest.split(" ", 3);
                // A missing code throws ArrayIndexOutOfBoundsException and a non-numeric one
                // throws NumberFormatException; neither is caught by run.
                ChannelInterface.finish(answer[0], Integer.parseInt(answer[1]), answer.length > 2 ? answer[2] : null);
                break;
            case "account-logout":
                ChannelInterface.accountLogout();
                break;
            case "permissions":
                String[] answers = rest.split(" ");
                boolean[] yes = new boolean[answers.length];
                for (int i = 0; i < yes.length; i++) {
                    // Any word other than "yes" counts as a denial, in request order, as
                    // answerPermissions expects.
                    yes[i] = answers[i].equals("yes");
                }
                answerPermissions(activity, yes);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "dialog":
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                // Only "positive" clicks the positive button; any other word clicks the negative
                // one.
                dialog.getButton(rest.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "wait":
                // This advances the looper's clock by rest milliseconds, running every task that
                // becomes due, such as a 500 ms retry.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            case "channel":
                // This sets ChannelInterface.userCenter to the given channel name, which the app
                // reads when the page asks to open the user center.
                ChannelInterface.userCenter = rest;
                break;
            case "clipboard":
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // This step expects the app to have copied something already, because it reads the
                // first item of the primary clip.
                System.out.println("clipboard: " + cm.getPrimaryClip().getItemAt(0).getText());
                break;
            default:
                // An unknown command is only reported, and the script goes on with the next line.
                System.out.println("unknown step: " + words[0]);
        }
    }
}
