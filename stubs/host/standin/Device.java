// The host's part: what the Android device and its system do for the app under Robolectric. It names a
// connected network (Robolectric's default ones have no type names) and sends the sticky CONNECTIVITY_ACTION
// broadcast, points the app's preferences at the web service stand-in, and lets the device's time pass.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Device {

    /** Sets WIFI connected or not (MOBILE off), and broadcasts its state as the system does. */
    public static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        ShadowConnectivityManager manager = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        manager.setActiveNetworkInfo(connected ? wifi : null);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    private static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Starts the web service stand-in on 127.0.0.1 at the port (0: a free one) and points the app at it:
     * DomainUrl and Host, and the JVM's HTTP proxy for the translation service's fixed address.
     */
    public static HttpServer webService(int port) throws Exception {
        HttpServer server = WebServiceStandIn.start(port);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DomainUrl", base + WebServiceStandIn.SERVICE.substring(1))
                .putString("Host", base)
                .commit();
        proxyTo(server);
        return server;
    }

    /** Sends HttpURLConnection's requests for other hosts (the translation service) to the stand-in. */
    public static void proxyTo(HttpServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Lets the device's time pass (the main thread and the delayed messages of background threads) until
     * the condition holds, for at most 20 seconds.
     */
    public static boolean settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
