/*
 * Keeps a static reference to the running application and lazily creates one shared
 * AppPreferences. On start it stores itself first, then runs AppStateInitializer.
 */
package com.application.utils;

import android.app.Application;
import android.content.Context;

import unnamed.AppPreferences;
import unnamed.AppStateInitializer;

/**
 * The Application: holds the one AppPreferences of the app and applies the stored state at start.
 */
public class ApplicationLoader extends Application {

    private static ApplicationLoader instance;
    private AppPreferences preferences;

    public static ApplicationLoader getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Needs onCreate to have run; before that, instance is null.
        return instance.getApplicationContext();
    }

    public synchronized AppPreferences getPreferences() {
        if (preferences == null) {
            preferences = new AppPreferences(this);
        }
        return preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to come before initialize, which reads the preferences through getInstance.
        instance = this;
        AppStateInitializer.initialize(this);
    }
}
