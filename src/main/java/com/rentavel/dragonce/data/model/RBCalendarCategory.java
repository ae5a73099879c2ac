package com.rentavel.dragonce.data.model;

/** A category of a calendar page's events and the colour its events are drawn in. */
public class RBCalendarCategory {
    public String name;
    public int color;

    public RBCalendarCategory(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
