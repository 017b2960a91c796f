/*
 * Holds one result and one callback; whichever is set second triggers the call, so the order of
 * the two setters does not matter, and a null result counts as not yet set.
 */
package com.pellebex.list.android;

class SimplePromise<V> {

    private V result;
    private Callback<V> callback;

    interface Callback<V> {
        void call(V result);
    }

    void setCallback(Callback<V> callback) {
        this.callback = callback;
        if (result != null) {
            callback.call(result);
        }
    }

    void setResult(V result) {
        this.result = result;
        if (callback != null) {
            callback.call(result);
        }
    }
}
