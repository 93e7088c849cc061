package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions library (not served by a registry): the result of a
 * permission request.
 */
public interface OnPermissionCallback {

    /** The granted permissions; all is true when every asked permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when Android will not ask for one of them again. */
    void onDenied(List<String> permissions, boolean never);
}
