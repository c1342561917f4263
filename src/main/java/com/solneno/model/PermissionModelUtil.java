/*
 * Checks and requests runtime permissions. An instance wraps a Context to test and request
 * external-storage write access on API 23 and above. Two static helpers query the usage-stats app
 * op through AppOpsManager. requestPermissions needs the Context to be an Activity, and the result
 * comes back under request code 1.
 */
package com.solneno.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 6.0の動的パーミッションチェックを担うModel
 */
@SuppressLint("NewApi")
public class PermissionModelUtil {

    public static final String NECESSARY_PERMISSIONS[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Context mContext;

    public PermissionModelUtil(Context context) {
        mContext = context;
    }

    /**
     * 6.0以上かつ、権限付与-チェックが必要かを判断
     */
    public boolean needPermissionCheck() {
        // Below API 23 permissions are granted at install time, so this returns false whatever the
        // grant state.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }

    /**
     * 権限付与をリクエストする。
     */
    public void requestPermissions() {
        // Throws ClassCastException if the wrapped Context is not an Activity.
        Activity activity = (Activity) mContext;
        // Request code 1 is the value the Activity's onRequestPermissionsResult receives.
        activity.requestPermissions(NECESSARY_PERMISSIONS, 1);
    }

    /**
     * 判断是否需要申请使用情况访问权限
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean needPermissionForBlocking(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as still needing
            // access.
            return !(mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            // Any failure is reported as not needing access.
            return false;
        }
    }

    /**
     * 是否已授予使用情况访问权限
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean usageAccessGranted(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            // Uses the app op's string name and the calling process uid rather than the package's
            // ApplicationInfo.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            // An error is reported as not granted, so both static helpers return false on failure
            // even though their answers mean opposite things.
            return false;
        }
    }


}
