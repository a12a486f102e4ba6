/*
 * Registers a callback on an unset future with a direct executor, sets the value, then checks that
 * only the success callback saw it and that getDone returns it.
 */
package futures;

import static org.junit.Assert.assertEquals;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FuturesTest {
    @Test
    public void addCallbackDeliversValueOfDoneFuture() throws Exception {
        SettableFuture<String> future = SettableFuture.create();
        // Both callbacks add to this list, so a failure delivered in place of the value would make
        // the first assertion fail.
        List<Object> seen = new ArrayList<>();
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override public void onSuccess(Object value) { seen.add(value); }
            @Override public void onFailure(Throwable t) { seen.add(t); }
        }, MoreExecutors.directExecutor());
        future.set("tile");
        assertEquals(List.of("tile"), seen);
        assertEquals("tile", Futures.getDone(future));
    }
}
