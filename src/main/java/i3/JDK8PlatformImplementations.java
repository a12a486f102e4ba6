/*
 * Chooses Kotlin's default Random from the Android SDK level, which ReflectSdkVersion reads once
 * by reflection; below level 34 the superclass's JDK 7 choice is used.
 */
package i3;

import kotlin.random.Random;

public class JDK8PlatformImplementations extends kotlin.internal.jdk7.JDK7PlatformImplementations {

    @Override
    public Random defaultPlatformRandom() {
        // Level 34 and above, or an unknown level, selects PlatformThreadLocalRandom.
        if (sdkIsNullOrAtLeast(34)) {
            return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        }
        return super.defaultPlatformRandom();
    }

    public final boolean sdkIsNullOrAtLeast(int level) {
        Integer vmLevel = ReflectSdkVersion.sdkVersion;
        if (vmLevel != null) {
            return vmLevel >= level;
        } else {
            // an unknown SDK version counts as new enough
            return true;
        }
    }

    public static final class ReflectSdkVersion {

        public static final ReflectSdkVersion INSTANCE = new ReflectSdkVersion();

        public static final Integer sdkVersion;

        static {
            Integer intObj;
            try {
                // Reflection lets this load where android.os.Build is absent; any exception, a
                // non-Integer or a value of 0 or less leaves sdkVersion null.
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                intObj = obj instanceof Integer ? (Integer) obj : null;
            } catch (Throwable t) {
                intObj = null;
            }
            sdkVersion = intObj != null && intObj > 0 ? intObj : null;
        }

    }
}
