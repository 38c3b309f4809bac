// Stand-in for the channel SDK's permission callback (not served by any registry).
// resultCode: 0 all granted, 1 all denied, 2 some granted and some denied.
package prj.chameleon.permission.api;

import java.util.List;

import prj.chameleon.permission.entity.PermissionParam;

public interface Action {
    void onAction(int resultCode, List<PermissionParam> grantPermissions, List<PermissionParam> deniedPermissions);
}
