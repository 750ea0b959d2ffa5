// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

public enum MessageUploadStatus {
    SENT
}
