/*
 * Checks that startCoroutineWithReceiver runs a block with its receiver and hands the block's
 * return value to the completion continuation.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutineStarterTest {
    @Test
    public void startsSuspendBlockAndResumesCompletionWithItsResult() {
        // A one-slot array lets the anonymous continuation record what it is resumed with.
        Object[] result = new Object[1];
        Continuation<Object> completion = new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object r) { result[0] = r; }
        };
        // The block returns at once without suspending, so "East wins" is the expected result.
        Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + " wins";
        CoroutineStarter.startCoroutineWithReceiver(block, "East", completion, null);
        assertEquals("East wins", result[0]);
    }
}
