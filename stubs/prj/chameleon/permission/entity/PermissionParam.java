// Stand-in for the channel SDK's permission entity (not served by any registry): one Android permission name.
package prj.chameleon.permission.entity;

public class PermissionParam {

    private String permission;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
