/*
 * Bridges JavaScript calls to Android. The permission methods hand off to Permissions. startBubble
 * turns the config map into a Config and starts DormeToService with it as an intent extra, and
 * stopBubble stops that service by class. Apart from the context, nothing is kept between calls.
 */
package com.dormeto;

import android.content.Intent;

import com.dormeto.model.Config;
import com.dormeto.utils.Permissions;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;

/**
 * The module JavaScript calls: permissions, and starting and stopping the bubble service.
 */
public class DormeToModule extends ReactContextBaseJavaModule implements PermissionListener {
    /**
     * getName returns this, so it is the name JavaScript finds the module under.
     */
    public static final String NAME = "DormeTo";

    private final ReactApplicationContext reactContext;

    public DormeToModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void hasPermission(Promise promise) {
        promise.resolve(Permissions.hasPermission(reactContext));
    }

    @ReactMethod
    public void requestLocationPermission() {
        Permissions.startLocationPermissionRequest(reactContext, this);
    }

    @ReactMethod
    public void requestOverlayPermission() {
        Permissions.startPermissionRequest(reactContext, Permissions.OVERLAY);
    }

    /**
     * The JavaScript config becomes a {@link Config} and goes to the service in its intent.
     */
    @ReactMethod
    public void startBubble(ReadableMap config) {
        Gson gson = new Gson();
        // Round-trips the bridge map through JSON so Gson fills Config's fields by key name,
        // nested sections included; keys with no matching field are dropped.
        Config bubbleConfig = gson.fromJson(gson.toJson(config.toHashMap()), Config.class);

        Intent intent = new Intent(reactContext, DormeToService.class);
        intent.putExtra(DormeToService.EXTRA_CONFIG, bubbleConfig);
        reactContext.startService(intent);
    }

    @ReactMethod
    public void stopBubble() {
        reactContext.stopService(new Intent(reactContext, DormeToService.class));
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant arrays are not read; JavaScript learns the outcome by calling hasPermission
        // again.
        return true;
    }
}
