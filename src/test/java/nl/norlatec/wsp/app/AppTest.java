/*
 * Starts the app as the device would and checks the application class, that the served page has
 * the WSP title, and that the chat, FCM and push notification plugins are registered on the
 * bridge.
 */
package nl.norlatec.wsp.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startLoadsThePageWithThePluginsRegistered() throws Exception {
        Bridge bridge = Device.start().getBridge();

        assertTrue(RuntimeEnvironment.getApplication() instanceof WSPApplication);
        assertTrue(Device.page(bridge).contains("<title>WSP</title>"));
        for (String id : new String[] {"SunshineConversationsPlugin", "FCM", "PushNotifications"}) {
            assertNotNull(id, bridge.getPlugin(id));
        }
    }
}
