/*
 * ORMLite-persisted record of one attachment download, identified by sub, cid, mid and fid
 * together, with a target file path and an integer state. fromMessage derives the path from the
 * message's media directory and attachment store name and starts the state at 0. reset returns the
 * state to 0 and replaces the path with a decoded string.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

import unnamed.AppDirectories;
import unnamed.StringDecoder;

@DatabaseTable
public class CRMediaDownloadState implements Serializable {
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Because all four of these fields are marked uniqueCombo, ORMLite declares one unique
     * constraint over them together, so only one row can exist for each combination of sub, cid,
     * mid and fid.
     */
    @DatabaseField(uniqueCombo = true)
    public String sub;

    @DatabaseField(uniqueCombo = true)
    public String cid;

    @DatabaseField(uniqueCombo = true)
    public String mid;

    @DatabaseField(uniqueCombo = true)
    public String fid;

    @DatabaseField
    public String filePath;

    public String getFilePath() {
        return filePath;
    }

    public int getState() {
        return state;
    }

    @DatabaseField
    public int state = 0;

    public void reset() {
        state = 0;
        filePath = StringDecoder.decode(new byte[]{});
    }

    public void setState(int state) {
        this.state = state;
    }

    public static CRMediaDownloadState fromMessage(CRMessage crMessage) {
        String filePath = (new File(AppDirectories.getMediaDirectory(crMessage.sub, crMessage.cid),
                crMessage.getAttachmentStoreName())).getAbsolutePath();
        return new CRMediaDownloadState(crMessage.sub, crMessage.cid, crMessage.mid,
                crMessage.attachmentFid, filePath, 0);
    }

    public CRMediaDownloadState(String sub, String cid, String mid, String fid, String filePath, int state) {
        this.sub = sub;
        this.cid = cid;
        this.mid = mid;
        this.fid = fid;
        this.filePath = filePath;
        this.state = state;
    }

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows back.
     */
    public CRMediaDownloadState() {

    }
}
