package com.cytemex.phototrick;

import com.cytemex.phototrick.util.SdkInitializer;

import java.io.File;
import java.util.UUID;

/**
 * Where saved images go.
 */
public class ComponentInitializer {

    /**
     * The app's own save folder, made when missing; the path ends in "/".
     */
    public static String getSaveDirectory() {
        File folder = new File(SdkInitializer.getContext().getExternalFilesDir(null), "saved");
        folder.mkdirs();
        return folder.getAbsolutePath() + "/";
    }

    public static String newFileName() {
        return "phototrick_" + UUID.randomUUID() + ".jpg";
    }
}
