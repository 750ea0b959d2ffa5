package nl.norlatec.wsp.app;

import android.app.Application;

import io.smooch.core.Smooch;

/**
 * The SDK is initialized at process start so pushes and notification taps work before the plugin's
 * initialize runs.
 */
public class WSPApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // init Sunshine Conversations Android Library
        Smooch.init(this);
    }

}
