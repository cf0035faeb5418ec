// Stand-in for the ad consent library's form (not served here): a plain dialog.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

public class ConsentForm {
    private final AlertDialog dialog;

    /**
     * A fixed local dialog, unlike the library's form, which loads web content.
     */
    public ConsentForm(Context context, Runnable onClosed) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("Ad settings")
                .setMessage("Personalised ads use data about you. You can change this choice at any time.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (onClosed != null) dialog.setOnDismissListener(d -> onClosed.run());
    }

    public void show() {
        dialog.show();
    }
}
