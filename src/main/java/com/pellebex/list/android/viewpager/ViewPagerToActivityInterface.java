package com.pellebex.list.android.viewpager;

import com.pellebex.list.android.listfragment.ListFragment;

/**
 * Lets the pager wrapper ask its host to build one fragment per list key.
 */
public interface ViewPagerToActivityInterface {
    /**
     * Создаётся фрагмент, отображающий лист с ключом listKey
     *
     * @param listKey ключ листа
     * @return новый фрагмент, отображающий лист с ключом listKey
     */
    ListFragment createFragment(String listKey);
}
