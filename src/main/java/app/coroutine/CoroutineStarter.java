package app.coroutine;

import a3.n_2;
import a3.o_2;
import a3.t;

import d3.d_2;

import e3.b_2;

import l3.l;
import l3.p;

import y3.k;

public abstract class CoroutineStarter {
    public static final void startCoroutineWithReceiver(p block, Object receiver,
                                                        d_2 completion, l onCancellation) {
        // Any throwable from preparing or starting the block goes to completion and is then
        // rethrown.
        try {
            d_2 probeCompletion;
            probeCompletion = b_2.b(b_2.a(block, receiver, completion));

            Object result = t.a;
            n_2.a_2 resultCompanion = n_2.a;
            result = n_2.a(result);
            k.b(probeCompletion, result, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of mask drops onCancellation
    public static void startCoroutineWithReceiver(p block, Object receiver, d_2 completion, l onCancellation, int mask, Object marker) {
        // Only bit 4 is tested, and marker is ignored.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineWithReceiver(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCatching(d_2 block, d_2 completion) {
        try {
            d_2 probeCompletion = b_2.b(block);
            Object result = t.a;
            n_2.a_2 resultCompanion = n_2.a;
            result = n_2.a(result);
            k.c(probeCompletion, result, (l) null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Reports the failure to the completion, then rethrows it
    public static final void resumeWithException(d_2 completion, Throwable exception) {
        n_2.a_2 resultCompanion = n_2.a;
        Object failure = o_2.a(exception);
        failure = n_2.a(failure);
        completion.resumeWith(failure);
        // sneakyThrow always throws, so this throw never runs and only ends the method's flow.
        throw sneakyThrow(exception);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so checked exceptions leave without a throws clause.
        throw (T) thrown;
    }
}
