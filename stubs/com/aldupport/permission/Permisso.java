// A small replacement for the Permisso runtime permission library, over Android's own calls:
// granted permissions pass at once; the rest are asked for through PermissoActivity, and its
// answer goes to the listener.
package com.aldupport.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;

public class Permisso {
    static Activity activity;
    static String[] permissions;
    static MultiPermissionListener listener;

    public static Permisso with(Activity activity) {
        Permisso.activity = activity;
        return new Permisso();
    }

    public Permisso forPermissions(String... permissions) {
        Permisso.permissions = permissions;
        return this;
    }

    public Permisso onListener(MultiPermissionListener listener) {
        Permisso.listener = listener;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllGranted(permissions);
        } else {
            activity.startActivity(new Intent(activity, PermissoActivity.class)
                    .putExtra(PermissoActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0])));
        }
    }

    /** Called by PermissoActivity with Android's answer. */
    static void onAnswer(String[] asked, int[] results) {
        for (int i = 0; i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            final String permission = asked[i];
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                final MultiPermissionListener answered = listener;
                listener.onNeedToExplain(permission, new PermissoToken() {
                    @Override
                    public void continueRequestPermission() {
                        new Permisso().onListener(answered).check();
                    }

                    @Override
                    public void cancelRequestPermission() {
                        answered.onOneDenied(permission, false);
                    }
                });
            } else {
                listener.onOneDenied(permission, true);
            }
            return;
        }
        listener.onAllGranted(permissions);
    }

    public static void showPermissionExplainDialog(String message, final PermissoToken token) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        token.continueRequestPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        token.cancelRequestPermission();
                    }
                })
                .show();
    }

    public static void sendUserToSettings() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
