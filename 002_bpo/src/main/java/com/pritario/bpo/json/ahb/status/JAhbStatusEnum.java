/*
 * Status kinds an element can hold, each with display text equal to its constant name.
 */
package com.pritario.bpo.json.ahb.status;

public enum JAhbStatusEnum {

    Unknown("Unknown"),

    None("None"),

    Must("Must"),

    Can("Can"),

    Shall("Shall"),

    Required("Required"),

    Optional("Optional"),

    Together("Together"),

    Responsible("Responsible"),

    Distributor("Distributor"),

    Authorized("Authorized");

    private final String text;

    JAhbStatusEnum(String text) {

        this.text = text;
    }

    public String getText() {

        return text;
    }
}
