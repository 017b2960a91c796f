package com.pellebex.list.model;

/**
 * The token server's answer: {"token": "..."}.
 */
public class Token {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
