/*
 * Feeds FCM messages and tokens straight into FirebaseMessagingOrchestrator and checks what
 * reaches the page's push listener, the notification manager and the chat SDK. Before each test
 * the app is started and a pushNotificationReceived listener is registered; its callback id is
 * kept so deliver can return the JavaScript that answers that listener. Pushes marked
 * smoochNotification are expected to show a notification and forward the message text as body,
 * while other pushes pass through unchanged. The last tests open NotificationActivity with a
 * notification's tap intent and check which chat screen it opens or closes.
 */
package nl.norlatec.wsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.getcapacitor.Bridge;
import com.google.firebase.messaging.RemoteMessage;

import io.smooch.core.Smooch;
import io.smooch.ui.ConversationActivity;
import io.smooch.ui.NotificationActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** FCM delivers each message to the orchestrator; a chat notification's tap opens NotificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Bridge bridge;
    private FirebaseMessagingOrchestrator service;
    private String received;

    @Before
    public void start() {
        bridge = Device.start().getBridge();
        received = Device.post(bridge, "PushNotifications", "addListener", "{\"eventName\":\"pushNotificationReceived\"}");
        service = Robolectric.setupService(FirebaseMessagingOrchestrator.class);
    }

    private String deliver(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender");
        // Arguments are read as key and value pairs, so their count must be even.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        Device.idle();
        // Null when the last evaluated JavaScript answers some other callback rather than this
        // listener.
        return Device.answer(bridge, received);
    }

    private List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Intent chatPushTap(String conversationId) {
        deliver("smoochNotification", "true", "conversationId", conversationId, "message", "{\"text\":\"Hello\"}");
        // The first notification's content intent holds the intent that a tap would start.
        return shadowOf(notifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void chatPushIsShownAndForwardedWithItsBody() {
        String js = deliver("smoochNotification", "true", "conversationId", "c1", "message", "{\"text\":\"Hello\"}");

        assertEquals(1, notifications().size());
        assertTrue(js.contains("\"body\":\"Hello\""));
    }

    @Test
    public void chatPushWithMissingOrMalformedMessageIsForwardedWithoutBody() {
        // A chat push with no message, or with a message that is not JSON, still reaches the page,
        // with empty data.
        assertTrue(deliver("smoochNotification", "true").contains("\"data\":{}"));
        assertTrue(deliver("smoochNotification", "true", "message", "not json").contains("\"data\":{}"));
    }

    @Test
    public void otherPushIsForwardedUnchanged() {
        String js = deliver("kind", "promo");

        assertTrue(js.contains("\"kind\":\"promo\""));
        // Pushes that are not chat pushes post no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenGoesToThePageAndTheSdk() {
        String registration = Device.post(bridge, "PushNotifications", "addListener", "{\"eventName\":\"registration\"}");

        // A new token must reach both the registration listener and the chat SDK.
        service.onNewToken("token-1");
        Device.idle();

        assertTrue(Device.answer(bridge, registration).contains("\"value\":\"token-1\""));
        assertEquals("token-1", Smooch.getFirebaseCloudMessagingToken());
    }

    @Test
    public void tapLoadsTheConversationOpensItAndFinishes() {
        Intent tap = chatPushTap("c1");

        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, tap).setup();

        // While running, the activity reports the conversation id it handles; destroy clears this,
        // and a null id is never reported as running.
        assertTrue(NotificationActivity.isRunning("c1"));
        assertEquals("c1", Smooch.getConversation().getId());
        // It starts the chat screen for c1 and then finishes itself.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c1", opened.getStringExtra("conversationId"));
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        assertFalse(NotificationActivity.isRunning("c1"));
        assertFalse(NotificationActivity.isRunning(null));
    }

    @Test
    public void tapClosesAnOpenConversationOnlyForAnotherId() {
        Intent tap = chatPushTap("c1");
        Activity open = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // The open screen now shows c1, the same id that the tap carries.
        Smooch.loadConversation("c1", response -> { });
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        assertFalse("same id", open.isFinishing());

        // An intent with no conversationId gives a null id, which must not close the screen
        // either.
        Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup();
        assertFalse("null id", open.isFinishing());

        // Setting the extra to c2 makes the tap target another conversation, so the open screen is
        // finished.
        Robolectric.buildActivity(NotificationActivity.class, tap.putExtra("conversationId", "c2")).setup();
        assertTrue("other id", open.isFinishing());
    }
}
