// Stand-in for Google's User Messaging Platform (ump.ConsentInformation): an update succeeds at
// once, a form is available only while consent is REQUIRED, and the status is NOT_REQUIRED unless
// a test sets another.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    private static volatile int statusForTest = ConsentStatus.NOT_REQUIRED;

    private volatile int status = ConsentStatus.NOT_REQUIRED;

    ConsentInformation() {
    }

    /** Test hook: the status the next update reports. */
    public static void setConsentStatusForTest(int consentStatus) {
        statusForTest = consentStatus;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        status = statusForTest;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return status == ConsentStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return status;
    }

    void markObtained() {
        status = ConsentStatus.OBTAINED;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
