// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

public interface MessageModifierDelegate {
    Message beforeSend(ConversationDetails conversationDetails, Message message);

    Message beforeNotification(String notificationText, Message message);

    Message beforeDisplay(ConversationDetails conversationDetails, Message message);
}
