// Stand-in for Google Mobile Ads (initialization.AdapterStatus): the app only prints it (toString).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
