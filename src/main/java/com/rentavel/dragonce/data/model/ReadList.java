/*
 * Works out, for one chat message, which room members can see it, and splits them into done and
 * pending lists with a read time per member. The data comes from the message's fread map of uid to
 * time. With flag true, members found in fread are walked newest read first. With flag false,
 * visible members missing from fread are walked by their own time, newest first. Announcement
 * rooms narrow who counts as visible when the sender is a guest or the message tags users.
 * copyFrom replaces all four collections from another instance.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import unnamed.LazyStream;

public class ReadList implements Serializable {
    public boolean readFlag;
    public HashMap<String, APITime> readTimes;
    public ArrayList<ChatroomStaff> visibleStaffs, doneStaffs, pendingStaffs;

    /**
     * Sets message.fread to an empty map when it is null, so the passed message is changed.
     */
    public ReadList(boolean flag, Chatroom chatroom, CRMessage message) {
        this.readFlag = flag;
        visibleStaffs = new ArrayList<>();
        pendingStaffs = new ArrayList<>();
        doneStaffs = new ArrayList<>();
        readTimes = new HashMap<>();

        if (message.fread == null) {
            message.fread = new HashMap<>();
        }

        visibleStaffs.addAll(chatroom.staffs.values());
        // In an announcement from a guest sender, visibility is every non-guest plus the sender;
        // otherwise tagged guests join the non-guests. An untagged announcement, or any other
        // room, keeps every member.
        if (chatroom.isAnnouncement()) {
            if (chatroom.staffs.containsKey(message.senderUid) && chatroom.staffs.get(message.senderUid).isGuest()) {
                visibleStaffs.clear();
                LazyStream.of(chatroom.staffs.keySet()).forEach(s -> {
                    ChatroomStaff v = chatroom.staffs.get(s);
                    if (!v.isGuest()) visibleStaffs.add(v);
                    else if (message.senderUid.equals(s)) visibleStaffs.add(chatroom.staffs.get(s));
                });
            } else {
                if (message.tagUids != null && !message.tagUids.isEmpty()) {
                    visibleStaffs.clear();
                    LazyStream.of(chatroom.staffs.keySet()).forEach(s -> {
                        ChatroomStaff v = chatroom.staffs.get(s);
                        if (!v.isGuest()) visibleStaffs.add(v);
                        else if (message.tagUids.contains(s)) visibleStaffs.add(chatroom.staffs.get(s));
                    });
                }
            }
        }

        // fread keys with no visible member are skipped; muted or active members go to doneStaffs
        // and all others to pendingStaffs. fread {a:100, b:200} is walked as b, then a.
        if (flag) {
            readTimes.putAll(message.fread);
            for (String key : sortKeysByTime(message.fread)) {
                for (ChatroomStaff staff : visibleStaffs) {
                    if (staff.uid.equals(key)) {
                        if (staff.isMuted() || staff.isActive()) {
                            doneStaffs.add(staff);
                        } else {
                            pendingStaffs.add(staff);
                        }
                        break;
                    }
                }
            }
        } else {
            // A null member time sorts as -1, after all real times; in this branch doneStaffs
            // always stays empty.
            ArrayList<ChatroomStaff> sortedStaffs = new ArrayList<>();
            sortedStaffs.addAll(visibleStaffs);
            Collections.sort(sortedStaffs, (o1, o2) -> {
                int t1 = o1.time != null ? o1.time.time : -1;
                int t2 = o2.time != null ? o2.time.time : -1;
                if (t1 > t2) return -1;
                if (t1 < t2) return 1;
                return 0;
            });

            LazyStream.of(sortedStaffs).forEach(staff -> {
                if (!message.fread.containsKey(staff.uid)) {
                    if (!staff.isMuted() && !staff.isActive()) pendingStaffs.add(staff);
                    // Records the member's own time, which can be null, even when the member was
                    // not added to pendingStaffs.
                    readTimes.put(staff.uid, staff.time);
                }
            });
        }
    }

    /**
     * readFlag is not copied, and the lists end up sharing the same staff objects as the source.
     */
    public void copyFrom(ReadList readList) {
        visibleStaffs.clear();
        visibleStaffs.addAll(readList.visibleStaffs);
        doneStaffs.clear();
        doneStaffs.addAll(readList.doneStaffs);
        pendingStaffs.clear();
        pendingStaffs.addAll(readList.pendingStaffs);
        readTimes.clear();
        readTimes.putAll(readList.readTimes);
    }

    /**
     * Returns the keys ordered by descending time; Collections.sort is stable, so ties keep the
     * map's iteration order. Every value must be non-null because its time field is read directly.
     */
    public final ArrayList<String> sortKeysByTime(HashMap<String, APITime> keys) {
        ArrayList<freadArrayList> freadArrayListArrayList = new ArrayList<>();
        for (Map.Entry<String, APITime> i : keys.entrySet()) {
            String key = i.getKey();
            APITime value = i.getValue();
            freadArrayListArrayList.add(new freadArrayList(key, value));
        }
        Collections.sort(freadArrayListArrayList, new Comparator<freadArrayList>() {
            @Override
            public int compare(freadArrayList o1, freadArrayList o2) {
                int t1 = o1.time.time, t2 = o2.time.time;
                if (t1 > t2) return -1;
                if (t1 < t2) return 1;
                return 0;
            }
        });
        ArrayList<String> keyArray = new ArrayList<>();
        for (freadArrayList e : freadArrayListArrayList) {
            keyArray.add(e.key);
        }
        return keyArray;
    }

    /**
     * Pairs a uid with its read time so that map entries can be sorted as one list.
     */
    private class freadArrayList {
        String key;
        APITime time;

        public freadArrayList(String key, APITime value) {
            this.key = key;
            this.time = value;
        }
    }
}
