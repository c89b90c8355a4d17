package com.cytemex.phototrick;

import android.app.Application;

import com.cytemex.phototrick.util.SdkInitializer;

/**
 * Initialises the app's context before any layout inflates, since views read AppFlags then.
 */
public class PhotoTrickApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.init(this);
    }
}
