/*
 * Mutable record combining a kind, timestamp, title, note, priority, position, checked flag and a
 * linked CRMessage, all set through public fields.
 */
package com.rentavel.dragonce.data.model;

public class BookmarkOrToDoItem {
    public int kind;
    public long timestamp;
    public String title;
    public CRMessage message;

    public BookmarkOrToDoItem() {
    }

    public String note;

    public int priority;

    public int position;

    public boolean checked = false;
}
