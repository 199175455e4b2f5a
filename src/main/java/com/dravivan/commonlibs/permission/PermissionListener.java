package com.dravivan.commonlibs.permission;

import java.util.List;

/**
 * Result of a permission request, for callers that forward onRequestPermissionsResult with a
 * listener instead of annotated methods.
 */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
