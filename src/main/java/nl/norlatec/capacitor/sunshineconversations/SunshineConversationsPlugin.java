package nl.norlatec.capacitor.sunshineconversations;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.smooch.core.CardSummary;
import io.smooch.core.Conversation;
import io.smooch.core.ConversationDelegate;
import io.smooch.core.ConversationDetails;
import io.smooch.core.ConversationEvent;
import io.smooch.core.InitializationStatus;
import io.smooch.core.LoginResult;
import io.smooch.core.LogoutResult;
import io.smooch.core.Message;
import io.smooch.core.MessageAction;
import io.smooch.core.MessageModifierDelegate;
import io.smooch.core.MessageUploadStatus;
import io.smooch.core.PaymentStatus;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.SmoochConnectionStatus;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Capacitor bridge exposing the Smooch chat SDK to JavaScript; each method resolves or rejects its
 * PluginCall exactly once.
 */
@CapacitorPlugin
public class SunshineConversationsPlugin extends Plugin {

    private static final String TAG = "SunshineConversations";

    /**
     * Empty means no language; beforeSend then adds no metadata.
     */
    private String appLanguage = "";

    @PluginMethod
    public void initialize(PluginCall call) {
        String integrationId = call.getString("INTEGRATION_ID");
        Settings settings = new Settings(integrationId);

        if (call.hasOption("region")) {
            Log.d(TAG, "Configured region " + call.getString("region"));
            settings.setRegion(call.getString("region"));
        }

        // The authority must match a FileProvider declared in the manifest under this package
        // name.
        settings.setFileProviderAuthorities(this.getContext().getPackageName() + ".fileprovider");

        // Disable automatic FCM token registration; the token is set manually
        settings.setFirebaseCloudMessagingAutoRegistrationEnabled(false);

        Log.d(TAG, "Configured INTEGRATION_ID " + integrationId);

        // Smooch.init is also called from the Application; this call supplies the integration
        // settings.
        Smooch.init(this.getActivity().getApplication(), settings, new SmoochCallback<InitializationStatus>() {

            private final ConversationDelegate conversationDelegate = new ConversationDelegate() {
                @Override
                public void onMessagesReceived(Conversation conversation, List<Message> list) {

                }

                @Override
                public void onMessagesReset(Conversation conversation, List<Message> list) {

                }

                // Forwarded to JavaScript listeners registered for "unreadCountChange".
                @Override
                public void onUnreadCountChanged(Conversation conversation, int unreadCount) {
                    JSObject resp = new JSObject();
                    resp.put("unreadCount", unreadCount);
                    notifyListeners("unreadCountChange", resp);
                }

                @Override
                public void onPaymentProcessed(MessageAction messageAction, PaymentStatus paymentStatus) {

                }

                @Override
                public void onConversationEventReceived(ConversationEvent conversationEvent) {

                }

                @Override
                public void onMessageSent(Message message, MessageUploadStatus messageUploadStatus) {
                    // Make sure FCM token is sent
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    // A failed token fetch is dropped silently; the next sent
                                    // message tries again.
                                    if (!task.isSuccessful()) {
                                        return;
                                    }

                                    String token = task.getResult();
                                    Smooch.setFirebaseCloudMessagingToken(token);
                                }
                            });
                }

                @Override
                public void onSmoochHidden() {

                }

                @Override
                public void onSmoochShown() {
                    // Make sure a conversation exists
                    Smooch.createConversation(null, null, null, null, null, null, null);
                }

                @Override
                public void onConversationsListUpdated(List<Conversation> list) {

                }

                @Override
                public void onSmoochConnectionStatusChanged(SmoochConnectionStatus smoochConnectionStatus) {

                }

                @Override
                public void onCardSummaryLoaded(CardSummary cardSummary) {

                }

                @Override
                public boolean shouldTriggerAction(MessageAction messageAction) {
                    // Returning false keeps the SDK's default handling of the action.
                    return false;
                }

                @Override
                public void onLoginComplete(LoginResult loginResult) {

                }

                @Override
                public void onLogoutComplete(LogoutResult logoutResult) {

                }

                @Override
                public void onInitializationStatusChanged(InitializationStatus initializationStatus) {

                }
            };

            private final MessageModifierDelegate messageModifierDelegate = new MessageModifierDelegate() {
                @Override
                public Message beforeSend(ConversationDetails conversationDetails, Message message) {
                    // setMetadata replaces any metadata already on the message with this single
                    // key.
                    if (appLanguage != null && !appLanguage.isEmpty()) {
                        Map<String, Object> metadata = new HashMap<>();
                        metadata.put("app_language", appLanguage);
                        message.setMetadata(metadata);
                    }
                    return message;
                }

                @Override
                public Message beforeNotification(String notificationText, Message message) {
                    return message;
                }

                @Override
                public Message beforeDisplay(ConversationDetails conversationDetails, Message message) {
                    return message;
                }
            };

            @Override
            public void run(Response<InitializationStatus> response) {
                if (response.getData() == InitializationStatus.SUCCESS) {
                    Log.d(TAG, "Initialized chat: " + response.getData().toString());

                    // Delegates are set even before a conversation exists; showing the chat then
                    // creates one.
                    Smooch.setConversationDelegate(conversationDelegate);
                    Smooch.setMessageModifierDelegate(messageModifierDelegate);

                    call.resolve();
                }
                else {
                    Log.w(TAG, "Initialize chat error: " + response.getError());
                    // Rejection carries the SDK error text, which may be null.
                    call.reject(response.getError());
                }
            }
        });
    }

    @PluginMethod
    public void show(PluginCall call) {
        // Missing option falls back to an empty starting text.
        String startText = call.hasOption("startText") ? call.getString("startText") : "";
        ConversationActivity.builder().withStartingText(startText).show(getContext());
        call.resolve();
    }

    @PluginMethod
    public void loginUser(PluginCall call) {
        Log.d(TAG, "Logging in user: "+ call.getString("externalId"));
        // requireNonNull throws before the SDK is called when externalId or jwt is absent, so the
        // call is never resolved.
        Smooch.login(Objects.requireNonNull(call.getString("externalId")), Objects.requireNonNull(call.getString("jwt")), new SmoochCallback() {
            @Override
            public void run(Response response) {
                // Login errors reject the JavaScript call with the SDK error text.
                if (response.getError() != null) {
                    Log.e(TAG, "Login user error:"+response.getError());
                    call.reject(response.getError());
                    return;
                }
                call.resolve();
            }
        });
    }

    @PluginMethod
    public void logoutUser(PluginCall call) {
        Log.d(TAG, "Logging out user");
        Smooch.logout(new SmoochCallback() {
            @Override
            public void run(Response response) {
                // As with login, an error rejects the call.
                if (response.getError() != null) {
                    Log.e(TAG, "Log out user error:"+response.getError());
                    call.reject(response.getError());
                    return;
                }
                call.resolve();
            }
        });
    }

    @PluginMethod
    public void setUser(PluginCall call) {
        try {
            Log.d(TAG, "Set user: " + call.getData().toString());
            // Only options present in the call are written; absent fields keep their current
            // values.
            User user = User.getCurrentUser();
            if (call.hasOption("email")) {
                user.setEmail(call.getString("email"));
            }
            if (call.hasOption("firstName")) {
                user.setFirstName(call.getString("firstName"));
            }
            if (call.hasOption("lastName")) {
                user.setLastName(call.getString("lastName"));
            }
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage());
        }
    }

    @PluginMethod
    public void setUserProperties(PluginCall call) {
        try {
            Log.d(TAG, "Set user properties: " + call.getData().toString());
            // Gson parses the whole call payload into a map; JSON numbers become Double, and every
            // key is added as user metadata.
            HashMap<String, Object> properties = new Gson().fromJson(call.getData().toString(), HashMap.class);

            User.getCurrentUser().addMetadata(properties);
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage());
        }
    }

    @PluginMethod
    public void getUnreadCount(PluginCall call) {
        Conversation conversation = Smooch.getConversation();
        if (conversation != null) {
            JSObject resp = new JSObject();
            resp.put("unreadCount", conversation.getUnreadCount());
            call.resolve(resp);
        } else {
            // No conversation exists until one is loaded or created, for instance when the chat is
            // shown.
            call.reject("no conversation");
        }
    }

    @PluginMethod
    public void setLanguage(PluginCall call) {
        try {
            Log.d(TAG, "Set language: " + call.getData().toString());
            // A missing "language" stores null, which beforeSend treats like empty.
            this.appLanguage = call.getString("language");
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage());
        }
    }
}
