/*
 * A single-method callback that receives one value.
 */
package com.pellebex.list.android;

public interface Consumer<T> {
    void consume(T param);
}
