// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import java.util.ArrayList;
import java.util.List;

public class Conversation implements ConversationDetails {
    private final String id;
    private final List<Message> messages = new ArrayList<>();
    private int unreadCount;

    Conversation(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /** The send path: beforeSend, keep the message, then onMessageSent. */
    public void sendMessage(Message message) {
        // Unlike the SDK, this stub reports the message SENT at once, without uploading it to a
        // server.
        if (Smooch.messageModifierDelegate != null) {
            message = Smooch.messageModifierDelegate.beforeSend(this, message);
        }
        messages.add(message);
        if (Smooch.conversationDelegate != null) {
            Smooch.conversationDelegate.onMessageSent(message, MessageUploadStatus.SENT);
        }
    }

    void receive(Message message) {
        messages.add(message);
        unreadCount++;
        if (Smooch.conversationDelegate != null) {
            Smooch.conversationDelegate.onUnreadCountChanged(this, unreadCount);
        }
    }
}
