/*
 * Requests Android runtime permissions and routes the outcome back through reflection or a
 * listener. A Request made by with() works out in send() which permissions are missing. If none
 * are missing, or the device runs Android 5 or earlier, an all-granted result goes straight to the
 * target's onRequestPermissionsResult. Otherwise the system is asked, optionally after a
 * RationaleListener lets the user resume or cancel. The target forwards each result to a static
 * onRequestPermissionsResult, which splits it into granted and denied lists and calls the matching
 * annotated method or listener. A result counts as success only when at least one permission was
 * granted and none was denied.
 */
package com.dravivan.commonlibs.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dravivan.commonlibs.R;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests.
 * <pre>
 * AndPermission.with(activityOrFragment).requestCode(100).permission(...).rationale(...).send();
 * </pre>
 * The target forwards its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult(Object, int, String[], int[])}, which calls its
 * {@link PermissionYes} method (all granted) or {@link PermissionNo} method (any denied) for that
 * request code, or to {@link #onRequestPermissionsResult(int, String[], int[], PermissionListener)}.
 * When everything is granted already (or before Android 6) send() delivers the granted result to
 * the target's onRequestPermissionsResult at once, so both routes see it.
 */
public final class AndPermission {
    private AndPermission() {
    }

    public static Request with(Activity activity) {
        return new Request(activity, null);
    }

    public static Request with(Fragment fragment) {
        return new Request(null, fragment);
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // Before Android 6, permissions are granted at install time, so nothing needs checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty list has nothing missing and yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions was refused with "don't ask again", that is the
     * system would no longer show its request for it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (activity == null || deniedPermissions == null) {
            return false;
        }
        for (String permission : deniedPermissions) {
            // This is also false for a permission that was never requested, so only permissions
            // that were actually denied should be passed in.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> deniedPermissions) {
        // A detached fragment has no activity, which the null check above turns into false.
        return hasAlwaysDeniedPermission(fragment.getActivity(), deniedPermissions);
    }

    /**
     * An explanation dialog (not yet shown): "继续" resumes the request, "取消" cancels it.
     */
    public static AlertDialog rationaleDialog(Context context, final Rationale rationale) {
        // Back presses and outside touches cannot dismiss the dialog, so the two buttons are the
        // way out, and each one answers the Rationale.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.common_permission_title)
                .setMessage(R.string.common_permission_rationale)
                .setPositiveButton(R.string.common_permission_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                })
                .create();
    }

    /**
     * A dialog (not yet shown) that sends the user to the app's settings page, started for
     * result with requestCode.
     */
    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, null, requestCode);
    }

    public static SettingDialog defaultSettingDialog(Fragment fragment, int requestCode) {
        return new SettingDialog(fragment.getActivity(), fragment, requestCode);
    }

    /**
     * Calls target's private or public method annotated {@code @PermissionYes(requestCode)} with
     * the granted permissions when all were granted, else its {@code @PermissionNo(requestCode)}
     * method with the denied ones. An interrupted request (empty arrays) counts as denied.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        split(permissions, grantResults, granted, denied);
        // For [CAMERA, STORAGE] with [GRANTED, DENIED], granted is [CAMERA] and denied is
        // [STORAGE], so the @PermissionNo method receives [STORAGE]. Empty arrays leave both lists
        // empty, so success is false and the list passed is empty.
        boolean success = denied.isEmpty() && !granted.isEmpty();
        invokeAnnotated(target, requestCode, success, success ? granted : denied);
    }

    /**
     * Calls listener.onSucceed when all permissions were granted, else onFailed with the denied
     * ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        split(permissions, grantResults, granted, denied);
        if (denied.isEmpty() && !granted.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    private static void split(String[] permissions, int[] grantResults, List<String> granted, List<String> denied) {
        // Null arrays leave both lists empty, which callers count as a failure.
        if (permissions == null || grantResults == null) {
            return;
        }
        // When the arrays differ in length, only the pairs up to the shorter length are sorted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
    }

    private static void invokeAnnotated(Object target, int requestCode, boolean success, List<String> permissions) {
        // Walks from the target's own class up through its superclasses, stopping before Object,
        // so handlers declared in base classes are found too. getDeclaredMethods includes private
        // methods, and setAccessible below makes them callable.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                boolean matches;
                if (success) {
                    PermissionYes yes = method.getAnnotation(PermissionYes.class);
                    matches = yes != null && yes.value() == requestCode;
                } else {
                    PermissionNo no = method.getAnnotation(PermissionNo.class);
                    matches = no != null && no.value() == requestCode;
                }
                if (!matches) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    // A method with no parameters is called bare; otherwise the list is passed as
                    // its single argument.
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(target);
                    } else {
                        method.invoke(target, permissions);
                    }
                } catch (IllegalAccessException e) {
                    YLog.e(e);
                } catch (InvocationTargetException e) {
                    // Unwraps the handler's own exception: unchecked ones are rethrown to the
                    // caller, and checked ones are only logged.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    YLog.e(cause);
                }
                // Stops after the first matching method, so at most one handler runs per result.
                return;
            }
        }
    }

    /**
     * One permission request, built fluently and started with send().
     */
    public static final class Request {
        /**
         * Exactly one of these two fields is set, depending on which with() made the request.
         */
        private final Activity mActivity;
        private final Fragment mFragment;
        private int mRequestCode;
        /**
         * Without a call to permission(), send finds nothing missing and delivers empty arrays;
         * the static dispatch counts that as denied.
         */
        private String[] mPermissions = new String[0];
        private RationaleListener mRationaleListener;

        Request(Activity activity, Fragment fragment) {
            mActivity = activity;
            mFragment = fragment;
        }

        public Request requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        /**
         * Told, instead of asking the system at once, when any still-missing permission was
         * refused before.
         */
        public Request rationale(RationaleListener listener) {
            mRationaleListener = listener;
            return this;
        }

        public void send() {
            // A fragment that is detached has no activity, and then send does nothing.
            Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
            if (activity == null) {
                return;
            }
            final List<String> missing = new ArrayList<>();
            // Before Android 6, missing stays empty, so the all-granted branch below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : mPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            if (missing.isEmpty()) {
                // Reports the full requested list as granted, not only a subset.
                deliver(mPermissions, PackageManager.PERMISSION_GRANTED);
                return;
            }
            boolean explain = false;
            // An explanation is offered when any missing permission was refused before without
            // "don't ask again".
            for (String permission : missing) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    explain = true;
                    break;
                }
            }
            // Only the missing permissions go to the system, so its result lists only those.
            final String[] toAsk = missing.toArray(new String[0]);
            if (explain && mRationaleListener != null) {
                mRationaleListener.showRequestPermissionRationale(mRequestCode, new Rationale() {
                    @Override
                    public void resume() {
                        ask(toAsk);
                    }

                    @Override
                    public void cancel() {
                        // Builds a result for the full requested list, marking missing permissions
                        // as denied and the rest as granted. For [CAMERA, LOCATION] with only
                        // LOCATION missing, this gives [GRANTED, DENIED], so the annotated
                        // dispatch calls @PermissionNo with [LOCATION].
                        int[] results = new int[mPermissions.length];
                        for (int i = 0; i < mPermissions.length; i++) {
                            results[i] = missing.contains(mPermissions[i])
                                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                        }
                        deliver(mPermissions, results);
                    }
                });
            } else {
                ask(toAsk);
            }
        }

        private void ask(String[] permissions) {
            // A fragment's own requestPermissions sends the answer to that fragment's
            // onRequestPermissionsResult; otherwise the activity receives it.
            if (mFragment != null) {
                mFragment.requestPermissions(permissions, mRequestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, permissions, mRequestCode);
            }
        }

        private void deliver(String[] permissions, int result) {
            // Gives each permission the same result code.
            int[] results = new int[permissions.length];
            Arrays.fill(results, result);
            deliver(permissions, results);
        }

        /**
         * Hands a result to the target as the system would, through its
         * onRequestPermissionsResult.
         */
        private void deliver(String[] permissions, int[] results) {
            // Goes to the fragment or to a callback-implementing activity the way the system
            // would. Any other activity has its annotated methods called directly.
            if (mFragment != null) {
                mFragment.onRequestPermissionsResult(mRequestCode, permissions, results);
            } else if (mActivity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) mActivity)
                        .onRequestPermissionsResult(mRequestCode, permissions, results);
            } else {
                onRequestPermissionsResult(mActivity, mRequestCode, permissions, results);
            }
        }
    }
}
