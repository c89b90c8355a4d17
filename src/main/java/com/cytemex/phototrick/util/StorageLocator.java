package com.cytemex.phototrick.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Folders of the storage modules, under the app's own external files folder.
 */
public class StorageLocator {

    /**
     * The module's folder path, ending in "/". With create set, the folder is made when missing.
     */
    public static String getDirPath(StorageDir dir, boolean create) {
        File folder = new File(SdkInitializer.getContext().getExternalFilesDir(null), "templates/" + dir.getFolder());
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + "/";
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
