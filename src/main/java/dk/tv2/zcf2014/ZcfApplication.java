package dk.tv2.zcf2014;

import android.app.Application;

/**
 * The manifest's Application; the backend reaches the app context through {@link #getInstance()}.
 */
public class ZcfApplication extends Application {

    private static ZcfApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static ZcfApplication getInstance() {
        return sInstance;
    }
}
