/*
 * Starts a coroutine and routes any startup failure to its completion. The block is turned into a
 * continuation, wrapped by the context's interceptor, and resumed with Unit so its body begins
 * running. If anything in that sequence throws, resumeWithException hands the failure to the
 * completion and rethrows it, so both the coroutine and the caller see it. The masked overload
 * only clears onCancellation and forwards.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    public static final void startCoroutineWithReceiver(Function2 block, Object receiver,
                                                        Continuation completion, Function1 onCancellation) {
        try {
            Continuation probeCompletion;
            // createCoroutineUnintercepted builds a continuation that runs block with receiver as
            // its receiver and completion as its final continuation; intercepted then routes
            // resumption through the context's interceptor.
            probeCompletion = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));

            Object result = Unit.INSTANCE;
            Result.Companion resultCompanion = Result.Companion;
            // Resuming with Unit starts the block body; onCancellation goes to the cancellable
            // resume unchanged.
            DispatchedContinuationKt.resumeCancellableWith(probeCompletion, result, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Default-argument bridge: bit 4 of mask drops onCancellation
    public static void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Example: mask 4 or 5 drops onCancellation to null, mask 0 keeps the caller's value;
        // marker is never read.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineWithReceiver(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCatching(Continuation block, Continuation completion) {
        try {
            // The block is already a continuation, so only interception is needed, and no
            // cancellation handler is passed.
            Continuation probeCompletion = IntrinsicsKt.intercepted(block);
            Object result = Unit.INSTANCE;
            Result.Companion resultCompanion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(probeCompletion, result, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Reports the failure to the completion, then rethrows it
    public static final void resumeWithException(Continuation completion, Throwable exception) {
        Result.Companion resultCompanion = Result.Companion;
        Object failure = ResultKt.createFailure(exception);
        completion.resumeWith(failure);
        // sneakyThrow always throws, so this method never returns normally; the throw keyword only
        // satisfies the compiler's flow check.
        throw sneakyThrow(exception);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes out without a throws
        // clause.
        throw (T) thrown;
    }
}
