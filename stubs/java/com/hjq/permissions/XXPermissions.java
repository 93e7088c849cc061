/*
 * Each request registers a fresh result key from a static counter, launches the system permission
 * request, and unregisters the key when the answer arrives. onGranted's flag is true only when
 * nothing was denied.
 */
package com.hjq.permissions;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the XXPermissions library (not served by a registry), with the members the app
 * calls. The permissions are asked through the Activity's own permission request
 * (Activity.requestPermissions); the Activity's onRequestPermissionsResult hands the answer
 * back through its ActivityResultRegistry. Permissions already held are answered without asking.
 */
public final class XXPermissions {

    private static int sNextKey;

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<String>();

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void request(final OnPermissionCallback callback) {
        final String key = "XXPermissions#" + (sNextKey++);
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        if (launcher[0] != null) {
                            launcher[0].unregister();
                        }
                        deliver(result, callback);
                    }
                });
        launcher[0].launch(permissions.toArray(new String[0]));
    }

    private void deliver(Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        boolean never = false;
        for (String p : permissions) {
            if (Boolean.TRUE.equals(result.get(p))) {
                granted.add(p);
            } else {
                denied.add(p);
                never |= !activity.shouldShowRequestPermissionRationale(p);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }
}
