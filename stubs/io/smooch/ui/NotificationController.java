// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.ui;

import android.content.Context;
import android.content.Intent;

public final class NotificationController {
    private NotificationController() {}

    public static Intent loadActivityIntent(Context context, String conversationId, String action, Class<?> activityClass) {
        return new Intent(context, activityClass).setAction(action)
                .putExtra(context.getString(R.string.Smooch_settings_conversationIdKey), conversationId);
    }
}
