// Stand-in for the ad consent library (not served here): consent is never needed unless a test sets it.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();
    private boolean required;

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /** Whether the user must be offered the ad consent settings. */
    public boolean isRequestLocationInEeaOrUnknown() {
        // False unless a test sets it; the library learns it from an update.
        return required;
    }

    /** For tests only. */
    public void setRequired(boolean required) {
        this.required = required;
    }
}
