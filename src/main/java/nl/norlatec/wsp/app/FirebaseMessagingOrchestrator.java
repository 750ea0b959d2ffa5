package nl.norlatec.wsp.app;

import android.util.Log;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.smooch.core.FcmService;
import io.smooch.core.Smooch;
import io.smooch.core.utils.StringUtils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Single FCM entry point: Smooch pushes are shown by the SDK and also forwarded, all others go to
 * the Capacitor push plugin.
 */
public class FirebaseMessagingOrchestrator extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingOrch";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification body: " + remoteMessage.getNotification().getBody());
        }

        super.onMessageReceived(remoteMessage);

        RemoteMessage.Builder builder;
        Map<String, String> data = remoteMessage.getData();

        // Smooch marks its pushes with data "smoochNotification" equal to the string "true".
        if (StringUtils.isEqual(data.get("smoochNotification"), "true")) {
            // Let Smooch handle its own notification.
            FcmService.triggerSmoochNotification(remoteMessage.getData(), this);

            // Build a new RemoteMessage carrying the Smooch message text as body.
            builder = new RemoteMessage.Builder("smooch");
            try {
                // The "message" field holds JSON text; a missing field or missing "text" is logged
                // and the forwarded message then has no body.
                JSONObject message = new JSONObject(Objects.requireNonNull(data.get("message")));
                String messageText = message.getString("text");
                builder.addData("body", messageText);
            } catch (Exception e) {
                Log.d(TAG, "Smooch message could not be parsed: " + e.getMessage());
            }

            // Forward Smooch RemoteMessage to the push notifications plugin
            PushNotificationsPlugin.sendRemoteMessage(builder.build());
        } else {
            // Forward other non-Smooch RemoteMessages to the push notifications plugin
            PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
        }
    }

    /**
     * The new token is given to both the push plugin and Smooch, because Smooch auto registration
     * is turned off in the plugin.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New token " + token);
        PushNotificationsPlugin.onNewToken(token);
        Smooch.setFirebaseCloudMessagingToken(token);
    }

}
