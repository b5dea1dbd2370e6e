/*
 * Application that publishes itself in a static field on creation and builds the CoverCache that
 * getCoverCache hands out; both give null before onCreate runs.
 */
package galtevo.plvmkvideoplay.app;

import android.app.Application;

public class MyApp extends Application {

    private static MyApp instance;
    private CoverCache coverCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        coverCache = new CoverCache(this);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public CoverCache getCoverCache() {
        return coverCache;
    }
}
