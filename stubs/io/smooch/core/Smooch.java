// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Smooch {
    static final Map<String, Conversation> conversations = new HashMap<>();
    static ConversationDelegate conversationDelegate;
    static MessageModifierDelegate messageModifierDelegate;
    private static Settings settings;
    private static Conversation conversation;
    private static String firebaseCloudMessagingToken;

    private Smooch() {}

    /** Process start: no settings, conversation, delegates or user yet; init with settings follows. */
    public static void init(Application application) {
        conversations.clear();
        conversation = null;
        settings = null;
        firebaseCloudMessagingToken = null;
        conversationDelegate = null;
        messageModifierDelegate = null;
        User.setCurrentUser(new User(null));
    }

    public static void init(Application application, Settings settings, SmoochCallback<InitializationStatus> callback) {
        // This stub only checks that an integration id is present and runs the callback at once,
        // while the real SDK contacts its server before reporting.
        String integrationId = settings.getIntegrationId();
        if (integrationId == null || integrationId.isEmpty()) {
            callback.run(new SmoochCallback.Response<>(InitializationStatus.FAILED, "Settings carry no integration id"));
            return;
        }
        Smooch.settings = settings;
        callback.run(new SmoochCallback.Response<>(InitializationStatus.SUCCESS, null));
    }

    public static Settings getSettings() {
        return settings;
    }

    public static void login(String externalId, String jwt, SmoochCallback<LoginResult> callback) {
        // Any non-empty jwt is accepted here, while the real SDK sends it to its server to be
        // verified.
        if (jwt.isEmpty()) {
            callback.run(new SmoochCallback.Response<>(null, "Login needs a jwt"));
            return;
        }
        User.setCurrentUser(new User(externalId));
        callback.run(new SmoochCallback.Response<>(new LoginResult(), null));
    }

    public static void logout(SmoochCallback<LogoutResult> callback) {
        User.setCurrentUser(new User(null));
        callback.run(new SmoochCallback.Response<>(new LogoutResult(), null));
    }

    public static Conversation getConversation() {
        return conversation;
    }

    public static void createConversation(String name, String description, String iconUrl, String avatarUrl,
            Map<String, Object> metadata, List<Message> messages, SmoochCallback<Conversation> callback) {
        // Every argument but the callback is ignored and the conversation lives only in memory,
        // while the real SDK creates it on its server.
        conversation = new Conversation(UUID.randomUUID().toString());
        conversations.put(conversation.getId(), conversation);
        if (callback != null) {
            callback.run(new SmoochCallback.Response<>(conversation, null));
        }
    }

    public static void loadConversation(String conversationId, SmoochCallback<Conversation> callback) {
        Conversation found = conversations.get(conversationId);
        if (found != null) {
            conversation = found;
        }
        callback.run(new SmoochCallback.Response<>(found, found == null ? "No conversation " + conversationId : null));
    }

    public static void setConversationDelegate(ConversationDelegate delegate) {
        conversationDelegate = delegate;
    }

    public static void setMessageModifierDelegate(MessageModifierDelegate delegate) {
        messageModifierDelegate = delegate;
    }

    public static String getFirebaseCloudMessagingToken() {
        return firebaseCloudMessagingToken;
    }

    public static void setFirebaseCloudMessagingToken(String token) {
        firebaseCloudMessagingToken = token;
    }

    /** The chat screen was shown or hidden. */
    public static void onShown(boolean shown) {
        if (conversationDelegate == null) {
            return;
        }
        if (shown) {
            conversationDelegate.onSmoochShown();
        } else {
            conversationDelegate.onSmoochHidden();
        }
    }
}
