package com.dorrevik.android.base.data;

/** The answer of a DataRequest, on the main thread. */
public interface DataCallback {
    /**
     * Only means the reply parsed; check the ResTO's errorCode for the service's answer.
     */
    void onSuccess(Object result);

    /**
     * Any exception from fetching or parsing.
     */
    void onFailure(Throwable error);
}
