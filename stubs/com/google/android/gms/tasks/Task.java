// Stand-in for Google Play services tasks: Task, a finished result or failure.
package com.google.android.gms.tasks;

public abstract class Task<T> {

    /** The result; the failure is thrown when it is of the given type. */
    public abstract <X extends Throwable> T getResult(Class<X> exceptionType) throws X;
}
