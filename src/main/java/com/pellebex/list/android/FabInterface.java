/*
 * Lets code show or hide the floating action button without holding the button itself.
 */
package com.pellebex.list.android;

public interface FabInterface {
    void show();
    void hide();
}
