package com.pellebex.list.model;

/**
 * One entry of a list, also used for list headers. Null fields are "not set", so a partial update
 * writes only the fields that are set.
 */
public class Item {

    private String name;
    private Double amount;
    private Double order;
    private State state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getOrder() {
        return order;
    }

    public void setOrder(Double order) {
        this.order = order;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
