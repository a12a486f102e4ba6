package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class Futures {

  /**
   * Registers success and failure callbacks to be run on {@code executor} once the {@code
   * Future}'s computation is complete.
   *
   * @param future The future attaching the callback to.
   * @param callback The callback to invoke when {@code future} is completed.
   * @param executor The executor that runs the callback.
   */
  public static void addCallback(final ListenableFuture future,
      final FutureCallback callback, Executor executor) {
    // Only the runnable's own callback fields are read after this, so a missing callback would
    // otherwise surface only later, when the future completes.
    Preconditions.checkNotNull(callback);
    // The runnable reads the result with getDone, so it must run only after the future has
    // completed.
    future.addListener(new CallbackRunnable(future, callback), executor);
  }

  /** Returns the result of a future that is expected to be done already. */
  public static Object getDone(Future future) throws ExecutionException {
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    // The future is already done here, so this returns without blocking.
    return Uninterruptibles.getUninterruptibly(future);
  }

  /**
   * Delivers a completed future's outcome, calling exactly one of onFailure or onSuccess.
   */
  public static final class CallbackRunnable implements Runnable {
    public final Future future;
    public final FutureCallback callback;

    public CallbackRunnable(Future future, FutureCallback callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      final Object value;
      try {
        value = getDone(future);
      } catch (ExecutionException e) {
        // Unwraps the exception so the callback sees what the computation itself threw.
        callback.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        callback.onFailure(e);
        return;
      }
      // Kept outside the try so an exception thrown by onSuccess is not reported back as
      // onFailure.
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }

}
