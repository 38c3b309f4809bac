// Working replacement for the channel SDK's PermissionUtil (not served by any registry). Permissions already granted
// answer code 0 at once; otherwise Android is asked, and its answer, handed on by ChannelInterface from the activity's
// onRequestPermissionsResult, ends the request with 0 (all granted), 1 (all denied) or 2 (some granted).
package prj.chameleon.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;

public class PermissionUtil {

    private static int nextRequestCode = 0x4a00;
    private static final Map<Integer, Action> actions = new HashMap<>();
    private static final Map<Integer, List<PermissionParam>> grantedBefore = new HashMap<>();

    public static void requestPermissions(Activity activity, List<PermissionParam> params, Action action) {
        List<PermissionParam> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (PermissionParam param : params) {
            if (ActivityCompat.checkSelfPermission(activity, param.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                granted.add(param);
            } else {
                asked.add(param.getPermission());
            }
        }
        if (asked.isEmpty()) {
            action.onAction(0, granted, new ArrayList<PermissionParam>());
            return;
        }
        int requestCode = nextRequestCode++;
        actions.put(requestCode, action);
        grantedBefore.put(requestCode, granted);
        ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Action action = actions.remove(requestCode);
        List<PermissionParam> granted = grantedBefore.remove(requestCode);
        if (action == null) {
            return;
        }
        List<PermissionParam> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionParam param = new PermissionParam();
            param.setPermission(permissions[i]);
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(param);
        }
        action.onAction(denied.isEmpty() ? 0 : granted.isEmpty() ? 1 : 2, granted, denied);
    }
}
