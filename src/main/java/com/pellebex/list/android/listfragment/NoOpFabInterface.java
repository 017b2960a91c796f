/*
 * FabInterface whose hide and show do nothing; ListFragment uses it when its activity provides no
 * FabInterface.
 */
package com.pellebex.list.android.listfragment;

import com.pellebex.list.android.FabInterface;

class NoOpFabInterface implements FabInterface {

    @Override
    public void hide() {
        // do nothing.
    }

    @Override
    public void show() {
        // do nothing.
    }
}
