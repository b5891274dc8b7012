package com.dormeto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dormeto.DormeToModule;
import com.dormeto.DormeToPackage;
import com.dormeto.DormeToService;
import com.dormeto.R;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.stream.Stream;

/**
 * The host's part, and no more: the React Native app that loads the package, the JavaScript that
 * calls the module, and Android running the service from the intent the module sent.
 */
public class Host {
    /** The config a JavaScript app passes to startBubble, as the bridge hands it over. */
    public static final String CONFIG = "{"
            + "'userId': '7', 'driverId': '42', 'locationInterval': 5000,"
            + "'connection': {'enableFirestore': true, 'enableSocket': false,"
            + "  'socketUrl': 'http://127.0.0.1:3000', 'socketReconnection': true, 'socketReconnectionDelay': 1000,"
            + "  'apiBaseUrl': 'http://127.0.0.1:8080/', 'apiTokenAuthorization': 'Bearer abc',"
            + "  'configIsLiquid': '0', 'configIsBoxPrice': '0', 'apiGetTripPath': 'Trip/Search',"
            + "  'apiAcceptTripPath': 'Trip/Accept', 'apiRejectTripPath': 'Trip/Reject'},"
            + "'popup': {'primaryColor': '#FF6F00', 'backgroundColor': '#FFFFFF', 'textColor': '#212121',"
            + "  'buttonTextColor': '#FFFFFF', 'urlUserPhoto': null, 'showOnlyInBackground': false},"
            + "'bubble': {'bubbleSize': 60, 'trashIconSize': 60, 'bubbleIcon': null, 'trashIcon': null,"
            + "  'horizontalPosition': 100, 'verticalPosition': 50, 'moveToWall': true, 'rounded': true,"
            + "  'vibrateOnTrash': true, 'backToInitialPosition': false}"
            + "}";

    public final Application application = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext reactContext;
    public final DormeToModule module;
    public ServiceController<DormeToService> service;

    /** The app as a real one is: with an icon and a launcher activity, loading the package. */
    public Host() {
        application.getApplicationInfo().icon = R.drawable.avatar;
        // Registering MainActivity as the launcher lets a lookup of the app's launch intent find
        // it. Only the component name is registered, so the class itself need not exist.
        ComponentName launcher = new ComponentName(application, "com.dormeto.example.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        reactContext = new ReactApplicationContext(application);
        // The cast relies on DormeToPackage returning this module as its first entry.
        module = (DormeToModule) new DormeToPackage().createNativeModules(reactContext).get(0);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> config() {
        // Gson reads the single-quoted text leniently. Numbers arrive as Double and nested objects
        // as maps, as they do from the bridge. Each call parses the text anew, so a test may
        // change its copy freely.
        return new Gson().fromJson(CONFIG, Map.class);
    }

    /** JavaScript starts the bubble; Android then runs the service from the module's intent. */
    public DormeToService startBubble(Map<String, Object> config) {
        // As the bridge's map gives it: nested objects come out of toHashMap as plain maps.
        module.startBubble(JavaOnlyMap.of(config.entrySet().stream()
                .flatMap(entry -> Stream.of(entry.getKey(), entry.getValue())).toArray()));
        // Robolectric only records startService. The service is built from that recorded intent,
        // then created and given start id 1, as Android would do.
        Intent intent = shadowOf(application).getNextStartedService();
        service = Robolectric.buildService(DormeToService.class, intent).create().startCommand(0, 1);
        // Runs the main-looper work the service posted while starting, so its windows are in place
        // on return.
        idle();
        return service.get();
    }

    /** JavaScript stops the bubble; Android then destroys the service the module stopped. */
    public void stopBubble() {
        module.stopBubble();
        // This is non-null only if the module's stopService was recorded. The service is then
        // destroyed, as Android does after a stop.
        if (shadowOf(application).getNextStoppedService() != null) {
            service.destroy();
        }
    }

    /**
     * Runs only the tasks already due on the main looper. Delayed tasks wait until the clock is
     * moved.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
