// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import java.util.List;

public interface ConversationDelegate {
    void onMessagesReceived(Conversation conversation, List<Message> messages);

    void onMessagesReset(Conversation conversation, List<Message> messages);

    void onUnreadCountChanged(Conversation conversation, int unreadCount);

    void onPaymentProcessed(MessageAction messageAction, PaymentStatus paymentStatus);

    void onConversationEventReceived(ConversationEvent conversationEvent);

    void onMessageSent(Message message, MessageUploadStatus messageUploadStatus);

    void onSmoochHidden();

    void onSmoochShown();

    void onConversationsListUpdated(List<Conversation> conversations);

    void onSmoochConnectionStatusChanged(SmoochConnectionStatus smoochConnectionStatus);

    void onCardSummaryLoaded(CardSummary cardSummary);

    boolean shouldTriggerAction(MessageAction messageAction);

    void onLoginComplete(LoginResult loginResult);

    void onLogoutComplete(LogoutResult logoutResult);

    void onInitializationStatusChanged(InitializationStatus initializationStatus);
}
