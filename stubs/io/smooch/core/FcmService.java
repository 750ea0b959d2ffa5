// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.smooch.ui.NotificationActivity;
import io.smooch.ui.NotificationController;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class FcmService {
    private static final String CHANNEL_ID = "smooch";

    private FcmService() {}

    /** Adds a chat push's message to its conversation and posts a notification that opens it. */
    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        String conversationId = data.get("conversationId");
        Message message;
        try {
            message = new Message(new JSONObject(data.get("message")).getString("text"));
        } catch (Exception e) {
            return;
        }
        // The conversation is kept only in this process's memory, while the real SDK stores
        // conversations on its server.
        Smooch.conversations.computeIfAbsent(conversationId, Conversation::new).receive(message);
        if (Smooch.messageModifierDelegate != null) {
            message = Smooch.messageModifierDelegate.beforeNotification(message.getText(), message);
        }

        Intent tap = NotificationController.loadActivityIntent(context, conversationId, null, NotificationActivity.class);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH));
        manager.notify(Objects.hashCode(conversationId), new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentText(message.getText())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, tap,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
