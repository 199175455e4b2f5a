package com.dravivan.commonlibs.permission;

/**
 * Told when the user already refused some of the permissions once, so the app should explain
 * why it needs them and then call rationale.resume() or rationale.cancel().
 */
public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
