/*
 * Exposes a native lookup of a file's last access time; the native library is loaded when the
 * class is initialized.
 */
package com.rentavel.dragonce.helper.file;

import unnamed.StringDecoder;

public class NativeFileInfo {
    static {
        System.loadLibrary(StringDecoder.decode(new byte[0]));
    }

    public static native long getFileLastAccessTime(String path);
}
