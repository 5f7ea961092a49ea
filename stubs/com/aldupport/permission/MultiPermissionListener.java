// Part of a small replacement for the Permisso runtime permission library.
package com.aldupport.permission;

public interface MultiPermissionListener {
    void onAllGranted(String[] permissions);

    void onOneDenied(String permission, boolean permanentlyDenied);

    void onNeedToExplain(String permission, PermissoToken token);
}
