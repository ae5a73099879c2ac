/*
 * Carries one progress update as a message and title plus flags for showing, indeterminate and
 * cancelled.
 */
package com.rentavel.dragonce.data.model;

public class RBProgressBarProgress {
    public String message;
    public String title;
    public boolean indeterminate;
    public boolean cancelled;
    public boolean showing;
    /**
     * Takes arguments in the order message, showing, indeterminate, cancelled, title; swapping the
     * three booleans still compiles.
     */
    public RBProgressBarProgress(String message, boolean showing, boolean indeterminate, boolean cancelled, String title) {
        this.message = message;
        this.showing = showing;
        this.indeterminate = indeterminate;
        this.cancelled = cancelled;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isShowing() {
        return showing;
    }
}
