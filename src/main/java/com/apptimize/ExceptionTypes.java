package com.apptimize;

/** Exception classes that depend on the API level. */
class ExceptionTypes {
    /** A send that failed only because the binder buffer was full (API 15+); worth retrying. */
    static final Class<?> retryableRemoteException = android.os.TransactionTooLargeException.class;
}
