package nl.norlatec.wsp.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.community.fcm.FCMPlugin;

import nl.norlatec.capacitor.sunshineconversations.SunshineConversationsPlugin;

/**
 * Plugins must be registered before super.onCreate creates the Capacitor bridge, or JavaScript
 * cannot reach them.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(SunshineConversationsPlugin.class);
        registerPlugin(FCMPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
