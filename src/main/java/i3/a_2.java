package i3;

import n3.c_2;

public class a_2 extends h3.a_2 {

    @Override
    public c_2 b() {
        // Level 34 and above, or an unknown level, selects o3.a_2.
        if (c(34)) {
            return new o3.a_2();
        }
        return super.b();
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
