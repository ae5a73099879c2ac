package com.rentavel.dragonce.data.model;

/**
 * An environment of the RB apps (production, developing, UAT...): the name shown and its code, which is
 * also its id.
 */
public class Environment {
    public final String name;
    public final String code;

    public Environment(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return code;
    }
}
