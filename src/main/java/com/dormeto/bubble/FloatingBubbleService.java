/*
 * Shows three overlay windows over other apps (a draggable bubble, a trash target and a hidden
 * trip popup) and ties them to the trip, location and messaging connections. onStartCommand runs
 * the setup in a fixed order: window manager, then views and their window params, then a
 * LayoutConfig holding them, then the animator and touch listener built on that LayoutConfig, and
 * finally the REST, location, Firestore and socket clients. Every component reports to a
 * DormeToListener from getDormeToListener, which turns trip events into popup changes, API calls
 * and app relaunches. An activity lifecycle callback tracks whether the app is in the background,
 * and onDestroy undoes the setup.
 */
package com.dormeto.bubble;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormeto.R;
import com.dormeto.api.FirestoreClient;
import com.dormeto.api.RestClient;
import com.dormeto.api.SocketClient;
import com.dormeto.constants.Constants;
import com.dormeto.layout.LayoutConfig;
import com.dormeto.listener.DormeToListener;
import com.dormeto.location.LocationService;
import com.dormeto.model.ApiRequest;
import com.dormeto.model.Config;
import com.dormeto.model.Trip;
import com.dormeto.utils.ImageDownload;
import com.dormeto.utils.Logger;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class implementing floating bubble functionality.
 * Takes care of loading the bubble and trashbin views into WindowManager,
 * as well as redirecting touch events as needed.
 *
 * There are several protected methods that can be overridden,
 * in order to configure the bubble and trashbin.
 */
public class FloatingBubbleService extends Service {

    /**
     * Loaded by setupViews through getConfig, so any step that reads config.bubble, config.popup
     * or config.connection has to run after setupViews.
     */
    private Config config;

    /**
     * Rebuilt on every start command; the lifecycle callbacks and the listener read it through the
     * service instance when they run, so they always use the latest one.
     */
    protected LayoutConfig layoutConfig;

    /**
     * Null means not attached: inflateViews fills the views, and removeAllViews detaches them and
     * sets them back to null.
     */
    protected WindowManager windowManager;
    protected View bubbleView;
    protected View trashView;
    protected View popupView;

    /**
     * Bubble and trash use TOP|START gravity, so their x and y are pixel offsets from the top-left
     * corner; the popup is anchored to the bottom.
     */
    protected WindowManager.LayoutParams bubbleParams;
    protected WindowManager.LayoutParams trashParams;
    protected WindowManager.LayoutParams popupParams;

    protected LayoutInflater inflater;
    /**
     * Reused object that getSize fills in place during setupWindowManager; it holds the display
     * size in pixels.
     */
    protected Point windowSize = new Point();

    /**
     * Handed to the touch listener, so setAnimator has to run before setTouchListener.
     */
    private FloatingBubbleAnimator animator;

    private FloatingBubbleTouch touch;

    /**
     * Replaced on every setupConnections; the listener's search, accept and reject handlers call
     * whichever instance is current.
     */
    private RestClient apiClient;

    protected LocationService locationService;

    protected FirestoreClient firestoreClient;

    private SocketClient socketClient;

    /**
     * Written by onUpdateLocation and sent with each trip search; both stay 0.0 until the first
     * location update arrives.
     */
    public double latitude;
    public double longitude;

    /**
     * Starts false, so with popup.showOnlyInBackground set, trips are ignored until some activity
     * pauses.
     */
    private boolean isBackground = false;

    // Whether an activity of the app is resumed; an older activity's stop or destroy that arrives
    // after the next one resumed leaves the app in the foreground.
    private boolean activityResumed = false;

    // Kept so the same instance can be unregistered later
    private Application.ActivityLifecycleCallbacks activityCallback;

    /**
     * Started service only; returning null means no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Main method of the service. Configures all variables and creates the
     * necessary views (bubble and trashbin).
     *
     * @return the result of the superclass, or START_NOT_STICKY if nothing was set up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service with no pending start; in
        // that case nothing is set up.
        if (intent != null) {
            if (!onGetIntent(intent)) {
                return START_NOT_STICKY;
            }
            // Clears the windows of any earlier start so a repeated start command does not stack a
            // second bubble, trash and popup; on the first start windowManager is still null and
            // this does nothing.
            removeAllViews();
            setupWindowManager();
            // setupViews loads config and builds the params that setupLayoutConfig captures, and
            // the animator and touch listener both take the resulting layoutConfig, so these calls
            // can't be reordered.
            setupViews(); // Setup where the bubble and trash can should be in the screen
            setupLayoutConfig(); // Global layout configuration
            setAnimator(); // Animator config
            setTouchListener(); // Movement on the bubble and touch on bubble
            setupConnections(); // Prepare and register connections with the other services
            // Drops the callback from an earlier start so only one set of lifecycle callbacks
            // updates isBackground.
            if (activityCallback != null) {
                getApplication().unregisterActivityLifecycleCallbacks(activityCallback);
            }
            activityCallback = getActivityCallback();
            getApplication().registerActivityLifecycleCallbacks(activityCallback);
            return super.onStartCommand(intent, flags, START_STICKY);
        }
        return START_NOT_STICKY;
    }

    /**
     * Hook for subclasses: returning false rejects the intent, leaving any current overlay and
     * connections as they are and returning START_NOT_STICKY.
     */
    protected boolean onGetIntent(Intent intent) {
        return true;
    }

    /**
     * Bundles the views, params, window size, config sections and a fresh listener so the
     * animator, touch listener and popup logic share one set of window state.
     */
    protected void setupLayoutConfig () {
        layoutConfig = new LayoutConfig.Builder()
                .windowManager(windowManager)
                .bubbleView(bubbleView)
                .bubbleParams(bubbleParams)
                .trashView(trashView)
                .trashParams(trashParams)
                .windowSize(windowSize)
                .popupView(popupView)
                .popupParams(popupParams)
                .context(getContext())
                .listener(this.getDormeToListener())
                .popupConfig(config.popup)
                .bubbleConfig(config.bubble)
                .build();
    }

    /**
     * Any activity that is created, started or resumed marks the app as foreground and hides the
     * popup; the hide is run on the UI thread through UiThreadUtil.
     */
    protected Application.ActivityLifecycleCallbacks getActivityCallback () {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.log("onActivityCreated called");
                FloatingBubbleService.this.isBackground = false;
                UiThreadUtil.runOnUiThread(() -> FloatingBubbleService.this.layoutConfig.hidePopup());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.log("onActivityStarted called");
                FloatingBubbleService.this.isBackground = false;
                UiThreadUtil.runOnUiThread(() -> FloatingBubbleService.this.layoutConfig.hidePopup());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.log("onActivityResumed called");
                FloatingBubbleService.this.activityResumed = true;
                FloatingBubbleService.this.isBackground = false;
                UiThreadUtil.runOnUiThread(() -> FloatingBubbleService.this.layoutConfig.hidePopup());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.log("onActivityPaused called");
                // Pause counts as background, and so do stop and destroy unless another activity
                // resumed meanwhile. onTripAvailable reads this flag when popups are restricted to
                // background use.
                FloatingBubbleService.this.activityResumed = false;
                FloatingBubbleService.this.isBackground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.log("onActivityStopped called");
                // Example: moving from activity A to B gives A paused (resumed false, background
                // true), B resumed (true, false), A stopped, so background = !true = false.
                // Leaving the app gives B paused, then B stopped, so background = true.
                FloatingBubbleService.this.isBackground = !FloatingBubbleService.this.activityResumed;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.log("onActivitySaveInstanceState called");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.log("onActivityDestroyed called");
                FloatingBubbleService.this.isBackground = !FloatingBubbleService.this.activityResumed;
            }
        };
    }

    /**
     * Creates an instance of the animator class.
     */
    protected void setAnimator() {
        // The animator keeps the layoutConfig it gets here, so it has to be built after
        // setupLayoutConfig.
        animator = new FloatingBubbleAnimator.Builder()
                .layoutConfig(layoutConfig)
                .build();
    }

    protected void setupConnections () {
        // Shuts down the clients of an earlier start first, so a restart does not leave a second
        // location service, socket or Firestore listener running.
        finishConnections();

        apiClient = new RestClient.Builder()
                .connectionConfig(config.connection)
                .listener(this.getDormeToListener())
                .userId(config.userId)
                .build();

        // Uses the configured interval; its updates reach onUpdateLocation and set latitude and
        // longitude.
        locationService = new LocationService.Builder()
                .locationInterval(config.locationInterval)
                .locationManager((LocationManager) this.getSystemService(Context.LOCATION_SERVICE))
                .listener(this.getDormeToListener())
                .build();
        locationService.start();

        // Firestore and socket are each optional, switched by config.connection flags; the socket
        // client begins by searching trips for the configured driver.
        if (config.connection.enableFirestore) {
            firestoreClient = new FirestoreClient.Builder()
                    .driverId(config.driverId)
                    .context(getContext())
                    .listener(this.getDormeToListener())
                    .build();
            firestoreClient.start();
        }
        if(config.connection.enableSocket) {
            socketClient = new SocketClient.Builder()
                    .connectionConfig(config.connection)
                    .listener(this.getDormeToListener())
                    .driverId(config.driverId)
                    .userId(config.userId)
                    .build();

            socketClient.searchTrip(config.driverId);
        }
    }

    protected void finishConnections () {
        // The REST client is only dropped; a bot message that is already scheduled keeps its own
        // reference to it.
        if (apiClient != null) {
            apiClient = null;
        }
        if (locationService != null) {
            locationService.finish();
            locationService = null;
        }
        if (socketClient != null) {
            Logger.log("finish socket connection");
            socketClient.disconnect();
            socketClient = null;
        }
        if (firestoreClient != null) {
            Logger.log("finish firestore listener");
            firestoreClient.finish();
            firestoreClient = null;
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy");
        // After the base call, the windows are removed, the clients are closed and the callback is
        // unregistered, so nothing from this service stays on screen or keeps running.
        super.onDestroy();
        removeAllViews();
        finishConnections();
        if (activityCallback != null) {
            getApplication().unregisterActivityLifecycleCallbacks(activityCallback);
            activityCallback = null;
        }
    }

    private void removeAllViews() {
        // A null window manager means the views were never set up, so there is nothing to remove.
        if (windowManager == null) {
            return;
        }
        if (this.bubbleView != null) {
            windowManager.removeView(this.bubbleView);
            this.bubbleView = null;
        }
        if (this.trashView != null) {
            windowManager.removeView(this.trashView);
            this.trashView = null;
        }
        if (this.popupView != null) {
            // The popup may have failed to be added (see setupPopupView), and then has no parent.
            if (this.popupView.getParent() != null) {
                windowManager.removeView(this.popupView);
            }
            this.popupView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /************************
     * Initial View Setup
     ************************/

    private void setupWindowManager() {
        // Fetches the window service, the inflater and the display size, which setupViews needs
        // for sizing and positioning.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.setLayoutInflater();
        windowManager.getDefaultDisplay().getSize(windowSize);
    }

    protected LayoutInflater setLayoutInflater() {
        return inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void inflateViews() {
        // Inflated with a null parent because each view becomes the root of its own overlay
        // window.
        bubbleView = inflater.inflate(R.layout.floating_bubble_view, null);
        trashView = inflater.inflate(R.layout.floating_remove_bubble_view, null);
        popupView = inflater.inflate(R.layout.popup_view, null);
    }

    protected void setupRemoveView() {
        // Keeps the trash target above the navigation bar. Example: window 1080x1920, trash 64 px,
        // bar 126 px gives x = (1080-64)/2 = 508 and y = 1920-64-126 = 1730.
        int bottomMarginForNavigationBar = this.getNavigationBarHeight();

        trashParams = getDefaultWindowParams();
        trashParams.gravity = Gravity.TOP | Gravity.START;
        trashParams.width = this.dpToPixels(config.bubble.trashIconSize);
        trashParams.height = this.dpToPixels(config.bubble.trashIconSize);
        trashParams.x = (windowSize.x - trashParams.width) / 2;
        trashParams.y = this.windowSize.y - trashParams.height - bottomMarginForNavigationBar;

        // The trash window is attached but GONE from the start and drawn with a fixed alpha.
        trashView.setVisibility(View.GONE);
        trashView.setAlpha(Constants.TRASH_BUBBLE_ALPHA);
        windowManager.addView(trashView, trashParams);

        String trashIconPath = config.bubble.trashIcon;
        // Radius 0 is passed for the trash icon, unlike the bubble icon, which can be rounded.
        loadIcon(trashView.findViewById(R.id.trash_background), trashIconPath, 0);
    }

    protected void setupBubbleView () {
        // Config sizes are in dp; the bubble is square, with both sides set to the same pixel
        // size.
        int bubbleSize = this.dpToPixels(config.bubble.bubbleSize);

        bubbleParams = this.getDefaultWindowParams();
        bubbleParams.gravity = Gravity.TOP | Gravity.START;
        bubbleParams.width = bubbleSize;
        bubbleParams.height = bubbleSize;
        // Has to come after width is set, because setBubblePosition derives its bounds from it.
        this.setBubblePosition();

        windowManager.addView(bubbleView, bubbleParams);
        this.setBubbleIcon();
    }

    protected void setupPopupView() {
        popupParams = this.getDefaultWindowParams();
        // Spans the full window width at the bottom, with wrap-content height from the default
        // params, and stays hidden until the layoutConfig shows it.
        popupParams.gravity = Gravity.BOTTOM;
        popupParams.width = windowSize.x;
        popupView.setVisibility(View.GONE);

        // A failed add is only logged; the popup view then has no parent, which removeAllViews
        // checks before removing it.
        try {
            windowManager.addView(popupView, popupParams);
            Logger.log("View added to WindowManager.");
        } catch (Exception e) {
            Logger.log("Error adding view to WindowManager: " + e.getMessage());
        }
    }

    protected void setBubblePosition() {
        // The bounds keep the whole bubble on screen; width works for maxY because the bubble is
        // square. Example: window 1080x1920, bubble 168 px gives maxX 912 and maxY 1752, which
        // setInitialCoordinates receives before the position is read back.
        int maxX = windowSize.x - bubbleParams.width;
        int maxY = windowSize.y -  bubbleParams.width;

        config.bubble.setInitialCoordinates(maxX, maxY);

        bubbleParams.x = config.bubble.initialPositionX;
        bubbleParams.y = config.bubble.initialPositionY;
    }

    protected void setBubbleIcon() {
        ImageView bubbleImageView = bubbleView.findViewById(R.id.bubble_background);
        int bubbleSize = this.dpToPixels(config.bubble.bubbleSize);

        // Half the pixel size when rounded, so a 168 px bubble gets radius 84; otherwise 0, and a
        // size of 0 also gives radius 0.
        int radius = config.bubble.rounded && bubbleSize > 0 ? bubbleSize / 2 : 0;

        loadIcon(bubbleImageView, config.bubble.bubbleIcon, radius);
    }

    /**
     * Loads the icon from its url, with the app icon as placeholder, on error and for no url.
     */
    private void loadIcon(ImageView imageView, String url, int radius) {
        // The app's launcher icon resource id serves as placeholder, as the error image and as the
        // app icon.
        int appIcon = getContext().getApplicationInfo().icon;

        new ImageDownload.Builder()
                .setImageView(imageView)
                .setContext(getContext())
                .setError(appIcon)
                .setPlaceholder(appIcon)
                .setUrl(url)
                .appIcon(appIcon)
                .radius(radius)
                .build()
                .loadImage();
    }

    /**
     * Brings the app's launcher activity to the front; if the package has no launch intent,
     * nothing happens.
     */
    private void reopenApp () {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Configures the icon and position of the bubble, trashbin and popup.
     */
    protected void setupViews () {
        // Config is loaded first because the remove, bubble and popup setups read config.bubble;
        // the windows are added in the order trash, bubble, popup.
        config = this.getConfig();
        this.inflateViews();
        this.setupRemoveView();
        this.setupBubbleView();
        this.setupPopupView();
    }

    /**
     * Default configuration; subclasses override this to supply their own.
     */
    protected Config getConfig () {
        return new Config();
    }

    /************************
     * Touch Listener Setup
     ************************/

    /**
     * Creates the touch listener that listens for changes in the bubble's
     * position and attaches it to the bubble view.
     */
    protected void setTouchListener() {
        // The trash size in pixels and the navigation bar height match what setupRemoveView used,
        // so the touch logic can find the trash window.
        touch = new FloatingBubbleTouch.Builder()
                .listener(this.getDormeToListener())
                .bubbleConfig(config.bubble)
                .context(getContext())
                .animator(animator)
                .layoutConfig(layoutConfig)
                .trashIconSize(this.dpToPixels(config.bubble.trashIconSize))
                .bottomMargin(getNavigationBarHeight())
                .build();

        bubbleView.setOnTouchListener(touch);
    }

    /**
     * Each call returns a new listener object, but all of them act on the same service fields,
     * layoutConfig and clients.
     */
    protected DormeToListener getDormeToListener () {
        return new DormeToListener() {
            @Override
            public void onBubbleTap () {
                // Brings the app forward, then runs the base listener's tap handling.
                reopenApp();
                super.onBubbleTap();
            }

            @Override
            public void onBubbleRemove() {
                // Stopping the service leads to onDestroy, which removes the overlay and closes
                // the connections.
                stopSelf();
            }

            @Override
            public void onBubbleInsideTrash() {
                // The vibration on entering the trash is controlled by the bubble config.
                if (config.bubble.vibrateOnTrash) {
                    vibrate();
                }
            }

            private boolean isScreenLocked(Context context) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return keyguardManager != null && keyguardManager.isKeyguardLocked();
            }

            @Override
            public void onTripAvailable() {

                // When popups are limited to background use, a trip that arrives while an activity
                // is in the foreground is dropped.
                if (config.popup.showOnlyInBackground && !isBackground) {
                    Logger.log("Trip available but App is in foreground");
                    return;
                }

                // On a locked screen the app is relaunched instead of the trip being searched;
                // otherwise the search is sent with the last stored coordinates.
                if (isScreenLocked(getContext())) {
                    reopenApp();
                } else {
                    apiClient.searchTrip(ApiRequest.search(
                            config.driverId,
                            config.userId,
                            latitude,
                            longitude
                    ));
                }
            }

            @Override
            public void onSearchTripApiResult(Trip trip) {
                // The trip result comes back through the listener and is shown on the UI thread,
                // since it changes the popup window.
                UiThreadUtil.runOnUiThread(() ->
                        FloatingBubbleService.this.layoutConfig.showPopup(trip)
                );
            }

            @Override
            public void onAcceptTripApiResult() {
                // After an accepted trip the popup is hidden and the app is brought forward.
                UiThreadUtil.runOnUiThread(() -> FloatingBubbleService.this.layoutConfig.hidePopup());
                reopenApp();
            }

            @Override
            public void onRejectTripApiResult() {
                UiThreadUtil.runOnUiThread(() -> FloatingBubbleService.this.layoutConfig.hidePopup());
            }

            @Override
            public void onPopupAcceptTrip(Trip trip) {
                apiClient.acceptTrip(
                        ApiRequest.accept(
                                config.driverId,
                                trip
                        )
                );

                // The bot message goes out 6 seconds after the accept request is sent, through the
                // client of this moment, even if the service stops meanwhile. Calling shutdown lets
                // the already scheduled task run and then ends the thread.
                final RestClient client = apiClient;
                final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        client.sendMessageBot(ApiRequest.sendMessageBot(trip));
                    }
                }, 6, TimeUnit.SECONDS);
                executor.shutdown();
            }

            @Override
            public void onPopupRejectTrip(Trip trip) {
                // The reject result comes back through onRejectTripApiResult, which hides the
                // popup.
                apiClient.rejectTrip(
                        ApiRequest.reject(
                                config.driverId,
                                trip
                        )
                );
            }

            @Override
            public void onUpdateLocation(double latitude, double longitude) {
               // Only stores the coordinates; they are used at the next trip search.
               FloatingBubbleService.this.latitude = latitude;
               FloatingBubbleService.this.longitude = longitude;
            }

            @Override
            public void onTripRemoved(int tripId) {
                // Passes the trip id so the layoutConfig can remove the matching popup.
                FloatingBubbleService.this.layoutConfig.removePopup(tripId);
            }
        };
    }

    protected WindowManager.LayoutParams getDefaultWindowParams () {
        // Wrap-content size; the callers then set their own width and height as needed.
        return getDefaultWindowParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the overlay window type on API 26 and later and TYPE_PHONE before that. The flags keep
     * key focus with the app underneath, keep the screen on, allow placement beyond screen bounds
     * and let the windows show over the lock screen.
     */
    protected WindowManager.LayoutParams getDefaultWindowParams (int width, int height) {
        return new WindowManager.LayoutParams (
                width, height,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT
        );
    }

    /**
     * Returns the application context; the builders and the icon loader all take it from here.
     */
    protected Context getContext () {
        return getApplicationContext();
    }

    private int getNavigationBarHeight() {
        Resources resources = getContext().getResources();
        // Looks up the system navigation bar dimension by name; if the resource is absent, the
        // margin is 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private int dpToPixels(float dp) {
        // Scales by densityDpi/160 and rounds. Example: at 420 dpi, 64 dp × 2.625 = 168 px.
        return Math.round(dp * (this.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private void vibrate() {
        // Vibrates for 500 ms at the default amplitude, using the one-shot effect where the API
        // supports it.
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // VibrationEffect is only available from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }
}
