// Stand-in for Google Mobile Ads (initialization.InitializationStatus): adapter name to status.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
