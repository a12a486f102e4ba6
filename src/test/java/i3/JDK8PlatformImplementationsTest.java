/*
 * Checks that i3's JDK8PlatformImplementations, off Android, hands out Kotlin's
 * ThreadLocalRandom-backed Random, and that nextInt(5, 10) stays in its half-open range.
 */
package i3;

import static org.junit.Assert.assertTrue;

import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;
import org.junit.Test;

public class JDK8PlatformImplementationsTest {
    @Test
    public void defaultPlatformRandomOffAndroidIsThreadLocalAndWorks() {
        Random random = new JDK8PlatformImplementations().defaultPlatformRandom();
        assertTrue(random instanceof PlatformThreadLocalRandom);
        int n = random.nextInt(5, 10);
        assertTrue(n >= 5 && n < 10);
    }
}
