package com.dormeto;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The start: the React Native app adds this package and gets {@link DormeToModule} from it.
 */
public class DormeToPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Host takes the first entry as DormeToModule, so the module must stay first.
        return Collections.singletonList(new DormeToModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The bubble draws its own windows, so no React views are offered.
        return Collections.emptyList();
    }
}
