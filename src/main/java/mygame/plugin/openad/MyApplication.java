package mygame.plugin.openad;

import android.app.Application;

/**
 * The game's Application: starts the app open ad manager at launch.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Not kept here; tests reach the manager through AppOpenManager.Instance.
        new AppOpenManager(this);
    }
}
