package nl.norlatec.wsp.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.firebase.FirebaseApp;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the device's part for the app under Robolectric: the installed WebView, and Firebase's init
 * provider, which Robolectric does not run. Then it talks to the bridge as the page's JavaScript does.
 */
final class Device {
    /**
     * Static, so ids keep rising across calls and never repeat within a run.
     */
    private static int callbackId;

    private Device() {}

    /** Android starts the app: WSPApplication, then MainActivity with its bridge. */
    static MainActivity start() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // Robolectric has no installed WebView package unless one is set here.
        ShadowWebView.setCurrentWebViewPackage(webView);
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // Initializes only once, so later starts in the same process reuse the default app.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the plugin loading queued during setup.
        idle();
        return activity;
    }

    /** The page that the WebView loaded, as the bridge's local server serves it. */
    static String page(Bridge bridge) throws Exception {
        // The WebView asks for the loaded URL with its root path.
        Uri url = Uri.parse(shadowOf(bridge.getWebView()).getLastLoadedUrl() + "/");
        // A main-frame GET with no headers, as the WebView sends for the page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        try (InputStream in = bridge.getLocalServer().shouldInterceptRequest(request).getData()) {
            // The URL is prefixed to the body, so callers can also check where the page came from.
            return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A plugin call as the page makes it; returns the bridge's JavaScript answer to it, or null. */
    static String call(Bridge bridge, String pluginId, String method, String options) {
        return answer(bridge, post(bridge, pluginId, method, options));
    }

    /** Posts a plugin call as the page does, and returns its callback id. */
    static String post(Bridge bridge, String pluginId, String method, String options) {
        // Pre-increment, so the first id is "1".
        String id = String.valueOf(++callbackId);
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(
                "{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\"" + method
                        + "\",\"options\":" + options + ",\"type\":\"message\"}");
        // The call runs, and its answer is evaluated, before answer() looks.
        idle();
        return id;
    }

    /** The last JavaScript that the bridge evaluated, when it answers the callback id; else null. */
    static String answer(Bridge bridge, String id) {
        // Only the last evaluated script is kept, so read the answer before making another call.
        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        // Matching the id keeps another call's answer from being taken.
        return js != null && js.contains("\"callbackId\":\"" + id + "\"") ? js : null;
    }

    /** Runs what the plugin thread and then the main thread have queued. */
    static void idle() {
        // The plugin thread goes first, because what it posts to the main looper runs in the idle
        // after it.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CapacitorPlugins")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
