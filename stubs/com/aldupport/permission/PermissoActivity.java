// Part of the Permisso replacement: an invisible screen that asks Android for the permissions and
// hands the answer back to Permisso.
package com.aldupport.permission;

import android.app.Activity;
import android.os.Bundle;

public class PermissoActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        Permisso.onAnswer(permissions, grantResults);
    }
}
