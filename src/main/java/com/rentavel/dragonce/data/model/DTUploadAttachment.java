package com.rentavel.dragonce.data.model;

import java.util.UUID;

/**
 * One file of a discussion/task comment or reply waiting to be uploaded: the comment request names it by
 * {@link #id}, then the file itself is posted.
 */
public class DTUploadAttachment {
    public final String id = UUID.randomUUID().toString();
    public String localId;
    public String typeCode;
    public String fileName;
    public String displayName;
    public String mimeType;
    public String path;
    public String uri;
    public long size;
}
