// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core;

public class Settings {
    private final String integrationId;
    private String region;
    private String fileProviderAuthorities;
    private boolean firebaseCloudMessagingAutoRegistrationEnabled = true;

    public Settings(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFileProviderAuthorities() {
        return fileProviderAuthorities;
    }

    public void setFileProviderAuthorities(String fileProviderAuthorities) {
        this.fileProviderAuthorities = fileProviderAuthorities;
    }

    public boolean isFirebaseCloudMessagingAutoRegistrationEnabled() {
        return firebaseCloudMessagingAutoRegistrationEnabled;
    }

    public void setFirebaseCloudMessagingAutoRegistrationEnabled(boolean enabled) {
        this.firebaseCloudMessagingAutoRegistrationEnabled = enabled;
    }
}
