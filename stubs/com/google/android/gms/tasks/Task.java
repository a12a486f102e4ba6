// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): a finished
// operation whose result is read, or whose failure is thrown when it is of the asked type.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
