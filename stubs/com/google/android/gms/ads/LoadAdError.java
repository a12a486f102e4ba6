// Stand-in for Google Mobile Ads (LoadAdError): a load failure with an optional cause. The
// stand-in loads never fail, so nothing creates one here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final AdError cause;

    public LoadAdError(int code, String message, AdError cause) {
        super(code, message);
        this.cause = cause;
    }

    public AdError getCause() {
        return cause;
    }
}
