// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class User {
    private static User currentUser = new User(null);

    private final String externalId;
    private final Map<String, Object> metadata = new HashMap<>();
    private String email;
    private String firstName;
    private String lastName;

    User(String externalId) {
        this.externalId = externalId;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    static void setCurrentUser(User user) {
        currentUser = user;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * Metadata is merged only in memory here, while the real SDK also uploads user properties to
     * its server.
     */
    public void addMetadata(Map<String, Object> metadata) {
        this.metadata.putAll(metadata);
    }
}
