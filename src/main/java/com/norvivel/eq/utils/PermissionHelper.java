/*
 * Static helpers for Android runtime permissions. Checks go through ContextCompat, and requests go
 * through ActivityCompat. The answer to a request arrives later in the activity's
 * onRequestPermissionsResult under the request code used, where isPermissionGranted reads the
 * returned arrays. requestPermissionWithRationale puts an OK/cancel explanation in front of the
 * request when the system reports an earlier denial.
 */
package com.norvivel.eq.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvivel.core.utils.DialogUtils;
import com.norvivel.eqpro.R;

/**
 * 运行时权限：检查与请求。The has... checks answer true when the permission is granted.
 */
public class PermissionHelper {

    /**
     * Request code of requestPermission; EqListFragment.onRequestPermissionsResult handles it.
     */
    public static final int REQUEST_PERMISSION = 1003;

    /**
     * 是否已有定位权限（精确或粗略其一即可）
     */
    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough. The fine permission is checked first, and the coarse check runs
        // only when fine is missing.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        // Always uses REQUEST_PERMISSION, so the result handler must test for that code, unlike
        // requestPermissionWithRationale, which takes the caller's code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION);
    }

    /**
     * 请求权限；用户曾拒绝时先说明原因，确定后再请求。在说明对话框中取消且 finishActivity 为 true 时关闭页面。
     */
    public static void requestPermissionWithRationale(final Activity activity, final int requestId,
                                                      final String permission, final boolean finishActivity) {
        // The system answers true only after an earlier denial that did not choose "don't ask
        // again". On a first request, or after "don't ask again", the code goes straight to the
        // request below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogUtils.createOkCancelDialog(activity, activity.getString(R.string.permission_rationale_location),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming requests with the caller's requestId, so the answer
                            // reaches onRequestPermissionsResult under that code.
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling with finishActivity false only dismisses the dialog.
                            // Nothing is requested, so no result callback follows.
                            if (finishActivity) {
                                activity.finish();
                            }
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * 权限请求结果中 permission 是否已授予
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // Searches by name because the order of the returned arrays is not relied on, and the
        // first match decides. For example, {CAMERA} with {PERMISSION_GRANTED} gives true for
        // CAMERA. A permission absent from the array gives false. The two arrays are indexed in
        // step.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
