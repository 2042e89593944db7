/*
 * Works out which runtime permissions an activity still lacks and asks the user for them.
 * checkPermission matches the caller's list, or storage read and write when none is given, against
 * the permissions the app's manifest requests, and keeps only those that are not yet granted.
 * requestedPermissions uses that result to show a dialog that can't be cancelled, and its positive
 * button starts the system request with RESULT_CODE_PERMISSON. Grant checks and requests go
 * through Yodo1BaseUtils, so the calling activity must handle the result for that request code.
 */
package com.drateno.android.sdk.kit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import com.drateno.android.sdk.base.Yodo1BaseUtils;

import java.util.ArrayList;

public class YPermissionUtils {
    /**
     * Request code that request() passes to the system; the activity's permission result handler
     * must compare against this value to recognize the outcome.
     */
    public static final int RESULT_CODE_PERMISSON = 5014;
    /**
     * Default list that checkPermission uses when the caller passes null or an empty array.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the permissions that are not yet granted. Returns null when every matching
     * permission is granted, when nothing matches the manifest, or when the package info lookup
     * fails.
     */
    public static String[] checkPermission(Activity activity, String[] permissionList) {
        if (null == permissionList || permissionList.length == 0) {
            permissionList = storagePermissions;
        }
        if (null != permissionList && 0 != permissionList.length) {
            for (String permission : permissionList) {
                YLog.i("YPermissionUtils, permissionList:" + permission);
            }
        }
        PackageManager packageManager = activity.getPackageManager();
        try {
            // GET_PERMISSIONS is needed so that requestedPermissions is filled in; only
            // permissions declared in the manifest are considered.
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] localPermissions = packageInfo.requestedPermissions;
            return getNotGrantedPermissions(activity, localPermissions, permissionList);
        } catch (PackageManager.NameNotFoundException e) {
            YLog.i("YPermissionUtils, checkPermission", e);
            return null;
        }
    }

    /**
     * Results follow manifest order, not the order of permissionList. For example, manifest
     * [CAMERA, READ_EXTERNAL_STORAGE] with list [READ_EXTERNAL_STORAGE, CAMERA], neither granted,
     * gives [CAMERA, READ_EXTERNAL_STORAGE]. A name repeated in permissionList is added once for
     * each repeat.
     */
    private static String[] getNotGrantedPermissions(Context context, String[] localPermissions, String[] permissionList) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int index = 0; index < localPermissions.length; ++index) {
            String permission = localPermissions[index];
            for (int i = 0; i < permissionList.length; i++) {
                if (permission.equals(permissionList[i])) {
                    if (!checkSelfPermission(context, permission)) {
                        arrayList.add(permission);
                        YLog.i("YPermissionUtils, getRequestPermission, add: " + permission);
                    }
                }
            }
        }
        // An empty result is returned as null rather than as a zero-length array;
        // requestedPermissions checks for both.
        if (arrayList.size() > 0) {
            return arrayList.toArray(new String[arrayList.size()]);
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        return Yodo1BaseUtils.checkSelfPermission(context, permission);
    }

    /**
     * Returns true for an empty array, and stops at the first permission that is not granted.
     */
    public static boolean hasPermission(Context context, String[] permissionList) {
        for (String permission : permissionList) {
            if (!Yodo1BaseUtils.checkSelfPermission(context, permission)) return false;
        }
        return true;
    }

    /**
     * Checks each permission through PackageManager.checkPermission for this package, not through
     * the Yodo1BaseUtils check that hasPermission uses.
     */
    public static boolean hasPermissionForManifest(Context context, String[] permissionList) {
        for (String permission : permissionList) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(Activity activity, String[] permissionList) {
        // Null or empty lists do nothing, so no empty request reaches the system.
        if (null != permissionList && permissionList.length > 0) {
            requestPermission(activity, permissionList, YPermissionUtils.RESULT_CODE_PERMISSON);
        }
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        Yodo1BaseUtils.requestPermission(activity, permissions, requestCode);
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return Yodo1BaseUtils.checkSelfPermission(context, permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Yodo1BaseUtils.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Returns true when no prompt is needed: below Android M, when no permissions are asked for,
     * or when all of them are already held. Otherwise it shows the dialog and returns false at
     * once; the user's answer arrives later through the activity's permission result for
     * RESULT_CODE_PERMISSON.
     */
    public static boolean requestedPermissions(final Activity activity, String[] permissionList) {

        int sysVersion = Build.VERSION.SDK_INT;

        if (sysVersion < Build.VERSION_CODES.M) {
            YLog.i("YPermissionUtils, Build.VERSION.SDK_INT:" + sysVersion + ", 无需处理权限问题 ...");
            return true;
        }

        if (null == permissionList || 0 == permissionList.length) {
            YLog.i("YPermissionUtils, 所需申请权限列表为空, 无需处理权限问题 ...");
            return true;
        }

        String[] notGranted = checkPermission(activity, permissionList);
        if (null == notGranted || notGranted.length <= 0) {
            YLog.i("YPermissionUtils, 当前渠道登录时所需权限都已经拥有, 无需处理权限问题 ...");
            return true;
        }

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // user must pick a button. The negative button only dismisses the dialog and leaves the
        // permissions ungranted.
        new AlertDialog.Builder(activity).setMessage(RR.stringTo(activity, "drateno_string_permisson_hint_login")).setPositiveButton(RR.stringTo(activity, "drateno_string_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                YPermissionUtils.request(activity, notGranted);
            }
        }).setNegativeButton(RR.stringTo(activity, "drateno_string_exit_no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes the search key so it cannot act on the dialog; all other keys keep
                // their default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        }).show();

        return false;
    }
}
