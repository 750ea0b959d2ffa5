/*
 * Drives the chat plugin through the bridge as the page does, then checks the chat SDK's own
 * state: settings after initialize, conversation creation, user login and logout, user fields and
 * metadata, unread counts, and message metadata for the chosen language. Each test starts the app
 * afresh in start. Device.call returns the bridge's JavaScript answer, so results are checked by
 * substrings such as success true or false. Screens are built with Robolectric, and Device.idle
 * runs the plugin and main loopers so queued work has finished before assertions run.
 */
package nl.norlatec.wsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.Bridge;

import io.smooch.core.FcmService;
import io.smooch.core.Message;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat plugin's methods, called the way the page calls them: through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The plugin id that every call here is sent to.
     */
    private static final String PLUGIN = "SunshineConversationsPlugin";
    private Bridge bridge;

    @Before
    public void start() {
        bridge = Device.start().getBridge();
    }

    /**
     * options is raw JSON placed into the posted message, so it must be valid JSON such as {}.
     */
    private String call(String method, String options) {
        return Device.call(bridge, PLUGIN, method, options);
    }

    /** Initialize with a conversation already there, as on a later start. */
    private void initializeWithConversation() {
        Smooch.createConversation(null, null, null, null, null, null, null);
        assertTrue(call("initialize", "{\"INTEGRATION_ID\":\"int-1\"}").contains("\"success\":true"));
    }

    private List<Message> sendFromChatScreen(String text) {
        // setup takes the chat screen through creation to a resumed state, so it can send straight
        // away.
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        screen.sendMessage(text);
        // Runs the queued work of the send before the conversation's messages are read.
        Device.idle();
        return Smooch.getConversation().getMessages();
    }

    @Test
    public void initializeSetsUpTheSdk() {
        // The region option sits beside INTEGRATION_ID, and both are expected in the SDK's
        // settings.
        assertTrue(call("initialize", "{\"INTEGRATION_ID\":\"int-1\",\"region\":\"eu-1\"}").contains("\"success\":true"));

        Settings settings = Smooch.getSettings();
        assertEquals("int-1", settings.getIntegrationId());
        assertEquals("eu-1", settings.getRegion());
        // The file provider authority is expected to be the app package plus .fileprovider, with
        // FCM auto-registration turned off.
        assertEquals("nl.norlatec.wsp.app.fileprovider", settings.getFileProviderAuthorities());
        assertFalse(settings.isFirebaseCloudMessagingAutoRegistrationEnabled());
    }

    @Test
    public void initializeRejectsWithTheSdkError() {
        // Empty options give no integration id, so the SDK's own error text should reach the page
        // along with success false.
        String js = call("initialize", "{}");

        assertTrue(js.contains("\"success\":false"));
        assertTrue(js.contains("Settings carry no integration id"));
    }

    @Test
    public void initializeWithoutConversationSetsTheDelegates() {
        // No conversation exists here, so the language set afterwards must still reach the first
        // message sent from the chat screen.
        call("initialize", "{\"INTEGRATION_ID\":\"int-1\"}");

        call("setLanguage", "{\"language\":\"nl\"}");
        List<Message> messages = sendFromChatScreen("hallo");

        assertEquals("shown creates the conversation", Map.of("app_language", "nl"), messages.get(0).getMetadata());
    }

    @Test
    public void showOpensTheChatWhichCreatesAConversation() {
        initializeWithConversation();
        // The id before showing, kept to prove that opening the chat screen creates a new
        // conversation.
        String before = Smooch.getConversation().getId();

        assertNotNull(call("show", "{\"startText\":\"Hi\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // startText reaches the chat screen as its starting-text extra.
        assertEquals("Hi", opened.getStringExtra(ConversationActivity.EXTRA_STARTING_TEXT));
        Robolectric.buildActivity(ConversationActivity.class, opened).setup();
        assertNotEquals(before, Smooch.getConversation().getId());

        call("show", "{}");
        // Without startText the extra is expected to be an empty string, not missing.
        assertEquals("", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(ConversationActivity.EXTRA_STARTING_TEXT));
    }

    @Test
    public void loginAndLogoutChangeTheUserAndLoginErrorsReject() {
        assertTrue(call("loginUser", "{\"externalId\":\"u1\",\"jwt\":\"token\"}").contains("\"success\":true"));
        assertEquals("u1", User.getCurrentUser().getExternalId());

        // A login with an empty jwt is rejected with the plugin's message and leaves u1 logged in.
        String failed = call("loginUser", "{\"externalId\":\"u2\",\"jwt\":\"\"}");
        assertTrue(failed.contains("\"success\":false"));
        assertTrue(failed.contains("Login needs a jwt"));
        assertEquals("u1", User.getCurrentUser().getExternalId());

        assertTrue(call("logoutUser", "{}").contains("\"success\":true"));
        // After logout the current user has no external id.
        assertNull(User.getCurrentUser().getExternalId());
    }

    @Test
    public void setUserWritesOnlyTheGivenFieldsAndPropertiesBecomeMetadata() {
        // A last name set beforehand must survive setUser, which should write only the fields it
        // is given.
        User.getCurrentUser().setLastName("Old");

        assertNotNull(call("setUser", "{\"email\":\"ann@example.org\",\"firstName\":\"Ann\"}"));
        assertNotNull(call("setUserProperties", "{\"plan\":\"gold\",\"seats\":3}"));

        User user = User.getCurrentUser();
        assertEquals("ann@example.org", user.getEmail());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Old", user.getLastName());
        // seats arrives as 3.0: the numeric JSON option is stored as a double.
        assertEquals(Map.of("plan", "gold", "seats", 3.0), user.getMetadata());
    }

    @Test
    public void unreadCountIsAnsweredAndItsChangesReachThePage() {
        // Before initialize there is no conversation, and the answer says so.
        assertTrue(call("getUnreadCount", "{}").contains("no conversation"));

        initializeWithConversation();
        assertTrue(call("getUnreadCount", "{}").contains("\"unreadCount\":0"));

        // The listener's callback id is kept so that the event's JavaScript can be matched to it
        // later.
        String listener = Device.post(bridge, PLUGIN, "addListener", "{\"eventName\":\"unreadCountChange\"}");
        // A chat push for the current conversation should raise the unread count from 0 to 1, and
        // the listener must receive the new count.
        FcmService.triggerSmoochNotification(Map.of("conversationId", Smooch.getConversation().getId(),
                "message", "{\"text\":\"Hello\"}"), RuntimeEnvironment.getApplication());
        Device.idle();
        assertTrue(Device.answer(bridge, listener).contains("\"unreadCount\":1"));
    }

    @Test
    public void sentMessagesCarryTheLanguageAndTheTokenFetchFails() {
        initializeWithConversation();

        call("setLanguage", "{\"language\":\"nl\"}");
        assertEquals(Map.of("app_language", "nl"), sendFromChatScreen("hallo").get(0).getMetadata());
        assertNull("offline, no token is fetched", Smooch.getFirebaseCloudMessagingToken());

        // An empty language clears the setting, so the next message carries no metadata at all.
        call("setLanguage", "{\"language\":\"\"}");
        assertNull(sendFromChatScreen("hello").get(0).getMetadata());
    }
}
