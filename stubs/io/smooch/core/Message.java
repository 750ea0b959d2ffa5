// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import java.util.Map;

public class Message {
    private final String text;
    private Map<String, Object> metadata;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}
