package com.pellebex.list.model;

/**
 * BuyList sets the sorting weights, not this declaration order.
 */
public enum State {
    /**
     * Покупку требуется купить
     */
    ACTIVE,

    /**
     * Покупка куплена, переносим её вниз списка
     */
    BOUGHT,
    ;
}
