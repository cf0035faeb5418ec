package unnamed;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;

/** Shows the ad consent form of the consent library. */
public final class AdsConsentManager {
    /**
     * Created when the class loads. It holds no state of its own.
     */
    private static final AdsConsentManager INSTANCE = new AdsConsentManager();

    public static AdsConsentManager getInstance() {
        return INSTANCE;
    }

    /** Opens the consent form; the callback, when given, runs once the form is closed. */
    public void showConsentForm(Activity activity, ReadyCallback callback) {
        // Without a callback, the form gets null as its listener.
        new ConsentForm(activity, callback != null ? callback::onAction : null).show();
    }
}
