/*
 * Drives DormeToService as JavaScript would, through Host with location permission granted, and
 * checks its three windows, start position, icon loading, drag, tap, trash and stop behaviour.
 * Gestures are MotionEvents dispatched straight to the bubble view, each followed by running the
 * main looper, and positions are read from the bubble's layout params after each step.
 */
package com.dormeto.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormeto.Await;
import com.dormeto.DormeToService;
import com.dormeto.R;
import com.dormeto.example.Host;
import com.dormeto.utils.ImageDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleServiceTest {
    // The default Robolectric screen is 320 x 470 px at mdpi: a 60 px bubble at 100 % / 50 %
    // starts at (260, 205); the 60 px trash sits centred above the 48 px navigation bar.
    private final Host host = new Host();

    /**
     * Returns the nested bubble map itself, so put() on it edits the config later passed to start.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bubble(Map<String, Object> config) {
        return (Map<String, Object>) config.get("bubble");
    }

    private DormeToService start(Map<String, Object> config) {
        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return host.startBubble(config);
    }

    /**
     * No offset is applied to the event, so x and y are the raw screen coordinates the touch
     * listener reads; idling then runs any work posted to the main looper.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Host.idle();
    }

    /** Takes the bubble by its centre and drags it to (x, y). */
    private static void drag(View bubble, float x, float y) {
        // The bubble starts at (260, 205) with a 60 px size, so (290, 235) is its centre.
        touch(bubble, MotionEvent.ACTION_DOWN, 290, 235);
        touch(bubble, MotionEvent.ACTION_MOVE, x, y);
    }

    private static ShadowWindowManagerImpl windows(Context service) {
        return Shadow.extract(service.getSystemService(WindowManager.class));
    }

    private LocationManager locationManager() {
        return host.application.getSystemService(LocationManager.class);
    }

    @Test
    public void startShowsTheBubbleAndStartsListening() {
        DormeToService service = start(Host.config());

        // Bubble, trash and popup are each their own window; only the bubble is visible at start.
        assertEquals(3, windows(service).getViews().size());
        assertEquals(260, service.bubbleParams.x);
        assertEquals(205, service.bubbleParams.y);
        assertEquals(60, service.bubbleParams.width);
        assertEquals(View.VISIBLE, service.bubbleView.getVisibility());
        assertEquals(View.GONE, service.trashView.getVisibility());
        assertEquals(View.GONE, service.popupView.getVisibility());
        // With bubbleIcon null, the bubble image still has a drawable.
        assertNotNull(((ImageView) service.bubbleView.findViewById(R.id.bubble_background)).getDrawable());
        // A GPS request and a Firestore client show the service started listening.
        assertFalse(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertNotNull(service.firestoreClient);
    }

    /** A server that answers the next two requests with the avatar PNG. */
    private MockWebServer twoPngs() throws Exception {
        MockWebServer server = new MockWebServer();
        Buffer png = new Buffer().readFrom(host.application.getResources().openRawResource(R.drawable.avatar));
        // Cloned because a Buffer is drained when sent; without the copy the second answer would
        // have an empty body.
        server.enqueue(new MockResponse().setBody(png.clone()));
        server.enqueue(new MockResponse().setBody(png));
        return server;
    }

    @Test
    public void iconsComeFromTheirUrls() throws Exception {
        MockWebServer server = twoPngs();
        Map<String, Object> config = Host.config();
        bubble(config).put("bubbleIcon", server.url("/bubble.png").toString());
        bubble(config).put("trashIcon", server.url("/trash.png").toString());

        DormeToService service = start(config);
        Await.until(() -> server.getRequestCount() == 2);
        server.shutdown();

        String first = server.takeRequest().getPath();
        String second = server.takeRequest().getPath();
        // The order of the two requests is not assumed.
        assertTrue((first + second).contains("/bubble.png") && (first + second).contains("/trash.png"));
    }

    /**
     * Counts live threads named Picasso-Dispatcher; Picasso starts one such thread per instance.
     */
    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void imagesWithOnlyAUrlLoadThroughOnePicasso() throws Exception {
        MockWebServer server = twoPngs();
        long dispatchers = picassoDispatchers();
        List<ImageView> views = new ArrayList<>();

        for (String path : new String[] {"/a.png", "/b.png"}) {
            ImageView view = new ImageView(host.application);
            view.layout(0, 0, 60, 60); // laid out, so fit() does not wait for a window
            views.add(view);
            new ImageDownload.Builder().setContext(host.application).setImageView(view).setUrl(server.url(path).toString()).build().loadImage();
        }
        Await.until(() -> server.getRequestCount() == 2);
        server.shutdown();

        // At most one new dispatcher after two loads means both went through a single Picasso.
        assertTrue(picassoDispatchers() <= dispatchers + 1);
    }

    @Test
    public void dragIsKeptOnScreenShowsTheTrashAndEndsAtTheWall() {
        DormeToService service = start(Host.config());

        drag(service.bubbleView, -500, 9999);
        // Traced: x = 260 + (-500 - 290) = -530 and y = 205 + (9999 - 235) = 9969, so these
        // asserts show the bubble kept on screen, y at 470 - 60.
        assertEquals(0, service.bubbleParams.x);
        assertEquals(410, service.bubbleParams.y);
        assertEquals(View.VISIBLE, service.trashView.getVisibility());

        touch(service.bubbleView, MotionEvent.ACTION_MOVE, 80, 100);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 80, 100);

        assertEquals(View.GONE, service.trashView.getVisibility());
        // The move to (80, 100) puts the bubble at (50, 70); on release moveToWall takes x to 0
        // and leaves y.
        assertEquals(0, service.bubbleParams.x);
        assertEquals(70, service.bubbleParams.y);
    }

    @Test
    public void backToInitialPositionWinsOverTheWall() {
        Map<String, Object> config = Host.config();
        bubble(config).put("backToInitialPosition", true);
        DormeToService service = start(config);

        drag(service.bubbleView, 80, 100);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 80, 100);

        // Released at (50, 70), the bubble goes back to its start instead of the wall, though
        // moveToWall stays true.
        assertEquals(260, service.bubbleParams.x);
        assertEquals(205, service.bubbleParams.y);
    }

    @Test
    public void shortTouchReopensTheAppAndLongTouchDoesNot() throws Exception {
        DormeToService service = start(Host.config());

        touch(service.bubbleView, MotionEvent.ACTION_DOWN, 290, 235);
        // Held 300 ms without moving: too long for a tap, so nothing is launched; x stays 260,
        // which is already the right wall (320 - 60).
        Thread.sleep(300);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 290, 235);
        assertNull(shadowOf(host.application).getNextStartedActivity());
        assertEquals(260, service.bubbleParams.x);

        touch(service.bubbleView, MotionEvent.ACTION_DOWN, 290, 235);
        // A quick touch with no movement opens the launcher activity Host registered.
        touch(service.bubbleView, MotionEvent.ACTION_UP, 290, 235);
        assertEquals("com.dormeto.example.MainActivity",
                shadowOf(host.application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releasedOverTheTrashTheServiceStopsAndCleansUp() {
        DormeToService service = start(Host.config());

        // The centre lands at (160, 392), over the trash, and entering it vibrates since
        // vibrateOnTrash is on.
        drag(service.bubbleView, 160, 392);
        assertTrue(shadowOf(host.application.getSystemService(Vibrator.class)).isVibrating());
        touch(service.bubbleView, MotionEvent.ACTION_UP, 160, 392);

        assertTrue(shadowOf(service).isStoppedBySelf());
        // Under Robolectric stopSelf only marks the service stopped; destroying it runs the
        // teardown whose results follow.
        host.service.destroy();
        assertTrue(windows(service).getViews().isEmpty());
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertNull(service.firestoreClient);
    }

    @Test
    public void noVibrationOverTheTrashUnlessAsked() {
        Map<String, Object> config = Host.config();
        bubble(config).put("vibrateOnTrash", false);
        DormeToService service = start(config);

        drag(service.bubbleView, 160, 392);

        assertFalse(shadowOf(host.application.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void stopFromJavaScriptRemovesTheViewsAndClosesConnections() {
        DormeToService service = start(Host.config());

        // Host.stopBubble stops the service through the module and destroys it, so the same
        // cleanup is checked from the JavaScript side.
        host.stopBubble();

        assertTrue(windows(service).getViews().isEmpty());
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertNull(service.firestoreClient);
    }
}
