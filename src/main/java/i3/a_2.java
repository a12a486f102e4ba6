package i3;

import kotlin.random.Random;

public class a_2 extends kotlin.internal.jdk7.JDK7PlatformImplementations {

    @Override
    public Random defaultPlatformRandom() {
        // Level 34 and above, or an unknown level, selects PlatformThreadLocalRandom.
        if (c(34)) {
            return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        }
        return super.defaultPlatformRandom();
    }

    public final boolean c(int level) {
        Integer vmLevel = a_3.b;
        if (vmLevel != null) {
            return vmLevel >= level;
        } else {
            // an unknown SDK version counts as new enough
            return true;
        }
    }

    public static final class a_3 {

        public static final a_3 a = new a_3();

        public static final Integer b;

        static {
            Integer intObj;
            try {
                // Reflection lets this run off Android. Any failure, or a value of 0 or less,
                // leaves the level unknown (null).
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                intObj = obj instanceof Integer ? (Integer) obj : null;
            } catch (Throwable t) {
                intObj = null;
            }
            b = intObj != null && intObj > 0 ? intObj : null;
        }

    }
}
