/*
 * Names the form key that carries a user identifier, which toString returns: "id" or
 * "contractNumber".
 */
package com.brasadex.elliscar.api.objects;

public enum Authorize {
    ID("id"),
    CONTRACT_NUMBER("contractNumber");

    private final String name;


    Authorize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
