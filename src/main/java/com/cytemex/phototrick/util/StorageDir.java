package com.cytemex.phototrick.util;

/**
 * Storage modules: the film module and the folders that hold downloaded KTV and TV news templates.
 */
public enum StorageDir {
    NB_MV(1, "mv"), NB_KTV(2, "ktv"), NB_NEWS(3, "news");

    private int code;
    private String folder;

    private StorageDir(int code, String folder) {
        this.code = code;
        this.folder = folder;
    }

    public int getCode() {
        return code;
    }

    public String getFolder() {
        return folder;
    }
}
