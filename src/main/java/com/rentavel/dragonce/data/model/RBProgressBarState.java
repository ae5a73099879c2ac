package com.rentavel.dragonce.data.model;

/** One state listed under a step of a workflow progress bar. */
public class RBProgressBarState {
    public String text;
    public boolean regular;
    public boolean last;
    public boolean empty;

    public RBProgressBarState(String text, boolean regular, boolean last, boolean empty) {
        this.text = text;
        this.regular = regular;
        this.last = last;
        this.empty = empty;
    }
}
