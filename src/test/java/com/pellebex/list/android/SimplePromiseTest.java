/*
 * Checks that SimplePromise hands its result to the callback whether the result or the callback is
 * set first, and that a null result set before the callback is not passed on.
 */
package com.pellebex.list.android;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SimplePromiseTest {

    @Test
    public void resultAndCallbackMeetWhicheverComesFirstButNullIsNotReplayed() {
        final List<String> calls = new ArrayList<>();
        SimplePromise.Callback<String> callback = new SimplePromise.Callback<String>() {
            @Override
            public void call(String result) {
                calls.add(result);
            }
        };
        SimplePromise<String> resultFirst = new SimplePromise<>();
        resultFirst.setResult("result first");
        resultFirst.setCallback(callback);
        SimplePromise<String> callbackFirst = new SimplePromise<>();
        callbackFirst.setCallback(callback);
        callbackFirst.setResult("callback first");
        SimplePromise<String> nullResult = new SimplePromise<>();
        nullResult.setResult(null);
        nullResult.setCallback(callback);

        // Exactly two calls are expected, in the order the promises were built, and the null
        // result never reaches the list.
        assertEquals(Arrays.asList("result first", "callback first"), calls);
    }
}
