/*
 * Plain holder for a title and subtitle pair, set in the constructor and read through getters; the
 * fields stay public and writable.
 */
package com.rentavel.dragonce.data.model;

public class AuthCloudSelectHeaderItem {
    public String title;
    public String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public AuthCloudSelectHeaderItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
