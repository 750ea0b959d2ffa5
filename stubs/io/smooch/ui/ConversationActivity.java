// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.smooch.core.Message;
import io.smooch.core.Smooch;

/** A plain chat screen: it tells the SDK when it is shown or hidden, and sends what is typed. */
public class ConversationActivity extends Activity {
    public static final String EXTRA_STARTING_TEXT = "startingText";
    private static ConversationActivity open;

    public static Builder builder() {
        return new Builder();
    }

    /** Closes the open conversation screen, if there is one. */
    public static void close() {
        if (open != null) {
            open.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open = this;
        Smooch.onShown(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (open == this) {
            open = null;
        }
        Smooch.onShown(false);
    }

    public void sendMessage(String text) {
        Smooch.getConversation().sendMessage(new Message(text));
    }

    public static class Builder {
        private String startingText;

        public Builder withStartingText(String startingText) {
            this.startingText = startingText;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ConversationActivity.class)
                    .putExtra(EXTRA_STARTING_TEXT, startingText));
        }
    }
}
