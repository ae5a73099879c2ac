/*
 * Ordered collection of CRMessage objects keyed by mid, built on the sequence list and map of
 * SequenceMap. A merge first strips from the incoming list every mid already present here, so the
 * inherited merge only receives new keys. Lookups scan the sequence by index and compare mids.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class CRMessageList
        extends SequenceMap<CRMessage> implements Serializable {

    public CRMessageList() {
    }

    /**
     * The sequence order is taken from mids as given, not from messages; the map gets one entry
     * per message.
     */
    public CRMessageList(ArrayList<String> mids, ArrayList<CRMessage> messages) {
        getSequence().addAll(mids);
        for (CRMessage message : messages)
            getMap().put(message.mid, message);
    }

    public CRMessageList(CRMessage message) {
        getSequence().add(message.mid);
        getMap().put(message.mid, message);
    }

    @Override
    public void mergeFrom(SequenceMap<CRMessage> crMessageList) {
        // removeOverlap deletes the shared mids from the argument itself, through its getSequence
        // and getMap, before the merge runs.
        removeOverlap(crMessageList);
        super.mergeFrom(crMessageList);
    }

    public void addMessage(CRMessage crMessage) {
        append(crMessage, crMessage.mid);
    }

    /**
     * Linear scan in sequence order that returns the first message whose mid equals the argument;
     * entries with a null message or mid are skipped, and no match gives null.
     */
    public CRMessage findMessage(String string) {
        for (int i = 0; i < size(); i++) {
            CRMessage message = getByIndex(i);
            if (null != message && null != message.mid)
                if (message.mid.equals(string))
                    return message;
        }
        return null;
    }

    /**
     * Same scan as findMessage, but it returns the index, or -1 when there is no match.
     */
    public int indexOfMessage(String string) {
        for (int i = 0; i < size(); i++) {
            CRMessage message = getByIndex(i);
            if (null != message && null != message.mid)
                if (message.mid.equals(string))
                    return i;
        }
        return -1;
    }

    public final void removeOverlap(SequenceMap<CRMessage> crMessageList) {
        // Shared keys are collected into a set first, so the argument's sequence is not changed
        // while it is being iterated. Example: with a and b here and b and c in the argument, the
        // argument is left with only c.
        HashSet<String> overlap = new HashSet<>();
        for (String key : crMessageList.getSequence()) {
            if (this.getSequence().contains(key))
                overlap.add(key);
        }
        for (String key : overlap) {
            crMessageList.getSequence().remove(key);
            crMessageList.getMap().remove(key);
        }
    }

    /**
     * Builds the list in sequence order; a mid with no map entry yields a null element.
     */
    public ArrayList<CRMessage> getMessages() {
        ArrayList<CRMessage> messages = new ArrayList<>();
        for (String key : seq) {
            messages.add(map.get(key));
        }
        return messages;
    }
}
