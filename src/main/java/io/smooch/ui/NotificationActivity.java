package io.smooch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import io.smooch.core.Conversation;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.utils.StringUtils;

/**
 * Trampoline activity opened from a notification: it loads the requested conversation, then
 * replaces itself with ConversationActivity.
 */
public class NotificationActivity extends AppCompatActivity {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static so isRunning can be asked without an instance; holds the id being loaded, or null
     * once this activity is destroyed.
     */
    private static String loadingConversationId;

    /**
     * True only when both ids are non-null and equal, so a null conversationId never counts as
     * running.
     */
    public static boolean isRunning(String conversationId) {
        return StringUtils.isNotNullAndEqual(conversationId, loadingConversationId);
    }

    private void showConversationActivity(final String conversationId) {
        // The load callback may arrive off the main thread; starting the activity and finishing
        // are posted to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = NotificationController.loadActivityIntent(NotificationActivity.this, conversationId, getString(R.string.Smooch_settings_notificationIntent), ConversationActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smooch_activity_notification);

        final String conversationId = getIntent().getStringExtra(getString(R.string.Smooch_settings_conversationIdKey));

        Conversation currentConversation = Smooch.getConversation();
        String currentConversationId = null;
        if (currentConversation != null) {
            currentConversationId = currentConversation.getId();
        }

        // Set before loading so isRunning reports this id for the whole load.
        loadingConversationId = conversationId;

        // An open conversation screen is closed only when a different conversation is requested; a
        // null id or the same id leaves it open.
        if (conversationId != null && !conversationId.equals(currentConversationId)) {
            ConversationActivity.close();
        }

        // The result is ignored: the conversation screen is shown whether the load succeeded or
        // failed.
        Smooch.loadConversation(conversationId, new SmoochCallback<Conversation>() {
            @Override
            public void run(SmoochCallback.Response<Conversation> response) {
                showConversationActivity(conversationId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here means isRunning turns false once this activity is gone.
        loadingConversationId = null;
    }
}
