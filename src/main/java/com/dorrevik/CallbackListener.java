package com.dorrevik;

/** Hears of a widget's failure, as an Error. */
public interface CallbackListener {
    /**
     * The failure comes in as an argument, not as a thrown exception.
     */
    void onError(Error error);
}
