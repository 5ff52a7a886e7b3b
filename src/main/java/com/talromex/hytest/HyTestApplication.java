/*
 * Loads the project config in the application's onCreate, so later readers find it already loaded.
 */
package com.talromex.hytest;

import android.app.Application;

import www.tianji.finalsdk.config.ProjectConfig;

/**
 * The app's start: loads the project config before anything else.
 */
public class HyTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProjectConfig.init(this);
    }
}
