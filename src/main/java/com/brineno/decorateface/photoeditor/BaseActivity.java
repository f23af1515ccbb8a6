/*
 * Lets subclasses ask for one permission at a time. A call goes to the system either at once or
 * after a dialog that explains the need, and the system's answer comes back to the subclass
 * through onRequestPermissionsResult under the code that was passed in.
 */
package com.brineno.decorateface.photoeditor;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * The editor's superclass: an AppCompat activity that asks for runtime permissions.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Asks the system for the permission. When the system says a rationale should be shown, it
     * is shown first and the request follows its OK. The answer comes to
     * onRequestPermissionsResult with the given request code.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // The system decides whether an explanation is due; when it is not, the dialog is skipped
        // and the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only on OK; Cancel has no listener, so it just closes the
                            // dialog and sends no request for that tap.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            // The array always holds a single permission, so the result arrays hold one entry for
            // it.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
