// Part of a small replacement for the Permisso runtime permission library.
package com.aldupport.permission;

public interface PermissoToken {
    void continueRequestPermission();

    void cancelRequestPermission();
}
