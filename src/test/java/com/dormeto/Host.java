/*
 * Stands in for a React Native host app in Robolectric tests. The constructor gives the app an
 * icon and registers HostActivity as its launcher activity, so the module can resolve a launch
 * intent. call reaches module methods by reflection. runServices then drains the intents those
 * calls started and drives each one through a ServiceController kept by class name, so later
 * intents reach the same service instance until it stops itself. Static helpers read window texts,
 * poll the main looper, post JSON with OkHttp, and build trip-server settings on free local ports.
 */
package com.dormeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormeto.model.config.ConnectionConfig;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Does the host app's part: builds the module through DormeToPackage, gives the app an icon and a
 * launch activity, calls module methods as the bridge does, and lets Android run the services that
 * the module starts.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    /**
     * The cast takes the package's first native module, so DormeToPackage must return
     * DormeToModule at index 0.
     */
    public final DormeToModule module = (DormeToModule) new DormeToPackage().createNativeModules(context).get(0);
    /**
     * Running services keyed by class name; an entry is removed once its service stops itself.
     */
    private final Map<String, ServiceController<Service>> services = new HashMap<>();

    /** The host's activity, which asks the user for permissions. */
    public static class HostActivity extends Activity implements PermissionAwareActivity {
        /**
         * Set by requestPermissions; tests call it to answer the request the way the system would.
         */
        public PermissionListener permissionListener;

        @Override
        public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
            // Only the listener is stored and no dialog is shown, so the request stays pending
            // until a test answers it.
            permissionListener = listener;
        }
    }

    /** A JavaScript promise: what it was settled with. */
    public static class Result implements Promise {
        /**
         * value stays null until resolve and error stays null until reject; a later settle
         * overwrites an earlier one.
         */
        public Object value;
        public Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, Throwable error) {
            this.error = error;
        }

        @Override
        public void reject(Throwable error) {
            this.error = error;
        }
    }

    public Host() {
        // Sets the app icon to the platform default icon, so code that reads applicationInfo.icon
        // gets a real drawable id.
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        ComponentName launcher = new ComponentName(app, HostActivity.class);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The activity plus a MAIN/LAUNCHER filter lets the package manager resolve a launch
        // intent to HostActivity, which the openApp test checks.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Calls a @ReactMethod as the bridge does, private ones included. */
    public void call(String name, Object... args) throws Exception {
        // Every declared method with this name is invoked with the same args, so the name needs a
        // single declaration whose parameters match; otherwise invoke throws.
        for (Method method : DormeToModule.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Needed so private methods can be invoked as well.
                method.setAccessible(true);
                method.invoke(module, args);
            }
        }
    }

    /** Starts, or stops, each service that was asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        Intent intent;
        // Runs until no started-service intent is left, so services started while an earlier
        // command is handled are also run in this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<Service> service = services.get(name);
            // The first intent for a class builds and creates the service; later intents reuse it,
            // as Android delivers a new onStartCommand to a running service.
            if (service == null) {
                service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            // A service that called stopSelf is destroyed and forgotten, so service() returns null
            // for it and the next start builds a fresh one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                services.remove(name);
            }
        }
        // Runs the main-thread work that the commands posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no service of that class is running under this host.
     */
    public Service service(Class<?> type) {
        ServiceController<Service> service = services.get(type.getName());
        return service == null ? null : service.get();
    }

    public List<View> windows() {
        // The views added through the window manager, as its shadow recorded them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The shown texts of a window, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so texts come in layout order: a group holding TextViews "A" and
                // "B" gives ["A", "B"].
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep after each failed check come to about ten seconds, plus
        // the time spent idling.
        for (int i = 0; i < 200; i++) {
            // Idling before each check lets callbacks posted to the main thread run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Posts JSON to the trip server as its dispatch side does; the HTTP status. */
    public static int post(String url, String token, String json) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", token)
                .post(RequestBody.create(json, MediaType.parse("application/json")))
                .build();
        // try-with-resources closes the response once its code has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /** The trip server's settings, on free ports of this machine. */
    public static ConnectionConfig serverSettings() throws Exception {
        ConnectionConfig settings = new ConnectionConfig();
        // The REST API and the socket each get their own free port.
        settings.apiBaseUrl = "http://127.0.0.1:" + freePort() + "/api/";
        settings.socketUrl = "http://127.0.0.1:" + freePort();
        settings.apiTokenAuthorization = "token-de-teste";
        settings.apiGetTripPath = "Trip/Search";
        settings.apiAcceptTripPath = "Trip/Accept";
        settings.apiRejectTripPath = "Trip/Reject";
        return settings;
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port; the socket is closed before return, so the
        // port is only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
