/*
 * Describes one permission for the request dialog: the platform permission name, resource ids for
 * its title, tip and icon, and two flags. Each setter returns this, so an entry can be built in
 * one chained expression, as the list factories in PermissionsDialog do.
 */
package com.mibenia.duang.permissions;

public class PermissionInfo {
    /**
     * PermissionsDialog skips an entry whose name is null or empty.
     */
    public String permissionName; //Manifest.permission.xxx
    /**
     * The int fields are Android resource ids and stay 0 until set.
     */
    public int permissionTipRes;
    public boolean isMustNeed = true;//是否必须需要
    public int titleResId;
    public int iconResId;
    /**
     * Starts as true, so every entry goes into the request unless setCheck(false) is called before
     * the grant button is pressed.
     */
    public boolean isCheck = true;

    public String getPermissionName() {
        return permissionName;
    }

    public PermissionInfo setPermissionName(String permissionName) {
        this.permissionName = permissionName;
        return this;
    }

    public int getPermissionTipRes() {
        return permissionTipRes;
    }

    public PermissionInfo setPermissionTipRes(int permissionTipRes) {
        this.permissionTipRes = permissionTipRes;
        return this;
    }

    public boolean isMustNeed() {
        return isMustNeed;
    }

    public PermissionInfo setMustNeed(boolean mustNeed) {
        isMustNeed = mustNeed;
        return this;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public PermissionInfo setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public PermissionInfo setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public PermissionInfo setCheck(boolean check) {
        isCheck = check;
        return this;
    }
}
