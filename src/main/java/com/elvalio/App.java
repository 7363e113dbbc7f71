/*
 * Gives AppPreference the application context at process start, before any activity runs.
 */
package com.elvalio;

import android.app.Application;

import com.elvalio.manifest.AppPreference;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreference.init(this);
    }
}
