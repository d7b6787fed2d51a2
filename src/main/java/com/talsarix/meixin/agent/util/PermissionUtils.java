/*
 * Collects which of seven runtime permissions are still not granted and requests them together,
 * sometimes behind an explanatory dialog. After the result arrives, it shows a toast if any of the
 * seven is still ungranted. showDeniedHint takes the permission and grant-result arrays in the
 * shape the system returns them to the activity.
 */
package com.talsarix.meixin.agent.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.talsarix.meixin.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    public static void requestPermissions(final Activity activity, final int requestCode) {
        final List<String> denied = new ArrayList<>();
        //读取外部存储
        addIfDenied(activity, denied, Manifest.permission.READ_EXTERNAL_STORAGE);
        //地理位置获取
        addIfDenied(activity, denied, Manifest.permission.ACCESS_FINE_LOCATION);
        //读取电话状态
        addIfDenied(activity, denied, Manifest.permission.READ_PHONE_STATE);
        //拍照和录视频
        addIfDenied(activity, denied, Manifest.permission.CAMERA);
        //发送短信
        addIfDenied(activity, denied, Manifest.permission.SEND_SMS);
        //访问联系人
        addIfDenied(activity, denied, Manifest.permission.READ_CONTACTS);
        //录音
        addIfDenied(activity, denied, Manifest.permission.RECORD_AUDIO);
        // Nothing is requested when all seven permissions are already granted.
        if (denied.size() > 0){
            // Whether to show the dialog depends only on READ_PHONE_STATE. When the system would
            // not show a rationale for it, such as before its first request or after the user
            // chose not to be asked again, the dialog opens and the request waits for OK.
            // Otherwise the request is made at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)){
                showRationaleDialog(activity, "为了不影响您的正常使用，请允许以下权限.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener reads the final denied list after requestPermissions has
                        // returned. Cancel has no listener, so it only dismisses the dialog and
                        // requests nothing.
                        ActivityCompat.requestPermissions(activity,
                                denied.toArray(new String[denied.size()]),
                                requestCode);
                    }
                });
            }
            else{
                ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
            }
        }
    }

    /**
     * Returns whether a rationale should be shown for a permission that is not granted, or true if
     * it is granted. The callers here ignore this value and use only the addition to the list.
     */
    private static boolean addIfDenied(Activity activity, List<String> denied, String permission){
        if(ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED){
            denied.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return true;
    }

    private static void showRationaleDialog(Activity activity, String message, DialogInterface.OnClickListener callback){
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), callback)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .create().show();
    }

    public static void showDeniedHint(Context context, String[] permissions, int[] grantResults){
        // Every tracked permission starts at 0, which equals PERMISSION_GRANTED, so a permission
        // missing from the arrays counts as granted. Entries from the arrays overwrite these
        // defaults, and untracked permissions are added but never checked.
        Map<String, Integer> params = new HashMap<>();
        params.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        params.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
        params.put(Manifest.permission.READ_PHONE_STATE, 0);
        params.put(Manifest.permission.CAMERA, 0);
        params.put(Manifest.permission.SEND_SMS, 0);
        params.put(Manifest.permission.READ_CONTACTS, 0);
        params.put(Manifest.permission.RECORD_AUDIO, 0);
        // The arrays are walked in parallel, so grantResults must be at least as long as
        // permissions.
        for(int i = 0; i < permissions.length; i++){
            params.put(permissions[i], grantResults[i]);
        }
        if(params.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
            || params.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(context, "为了保证正常使用，" +
                    "请您进入应用程序信息页面打开权限一栏并开启已关闭的权限，否则应用可能无法正常运行!", Toast.LENGTH_SHORT).show();
        }
    }
}
