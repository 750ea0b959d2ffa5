package nl.norlatec.wsp.app;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app with Robolectric as the device, and prints the page it loaded and its plugins. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Bridge bridge = Device.start().getBridge();
        // The page is printed as its first line plus what follows the last closing script tag; a
        // page with no line break makes this substring call throw.
        String page = Device.page(bridge);
        // The page after the bridge's injected script.
        System.out.println("Loaded page: " + page.substring(0, page.indexOf('\n')) + "\n"
                + page.substring(page.lastIndexOf("</script>") + "</script>".length()).trim());
        // An id with no registered plugin prints "not registered" instead of the class name of its
        // instance.
        for (String id : new String[] {"SunshineConversationsPlugin", "FCM", "PushNotifications"}) {
            System.out.println("Plugin " + id + ": " + (bridge.getPlugin(id) == null ? "not registered"
                    : bridge.getPlugin(id).getInstance().getClass().getName()));
        }
    }
}
