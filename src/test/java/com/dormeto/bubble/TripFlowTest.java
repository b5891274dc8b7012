/*
 * Runs the trip flow through the service that Host starts, with the API on a MockWebServer that
 * answers /Trip/Search with TRIP inside a successful data list and every other path with an empty
 * object. Offers reach the service as Firestore documents or, in one test, Socket.IO events; each
 * expected offer should produce a search request and then the popup. The tests check the popup's
 * text, the accept and reject requests, withdrawal, foreground and lock-screen behaviour, sound
 * release and the GPS fix in the search.
 */
package com.dormeto.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeto.Await;
import com.dormeto.R;
import com.dormeto.example.Host;
import com.dormeto.model.Trip;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The trip flow, through the service as the module starts it, with the trip server stood in. */
@RunWith(RobolectricTestRunner.class)
public class TripFlowTest {
    /**
     * Single quotes are turned into the double quotes JSON needs by the replace.
     */
    public static final String TRIP = ("{'idTrip': 42, 'status': 'searching', 'tripReference': 'REF42', 'type': 'Pop',"
            + "'tripPaymentForm': 'Dinheiro', 'price': 30.0, 'driverValue': 24.0, 'startAddress': 'Rua A, 1',"
            + "'endAddress': 'Rua B, 2', 'timeLimitToAccept': '15', 'userId': 9, 'nameCustomer': 'Ana',"
            + "'ratingCustomer': 4.8, 'quantityTripsCustomer': 3, 'estimatedTripTime': 25, 'distance': 10.0,"
            + "'estimative': {'distance': {'value': 3200, 'text': '3.2 km'}, 'duration': {'value': 300, 'text': '5 min'}},"
            + "'riskArea': {'origin': true, 'destination': false}, 'multiplierDynamic': 1.5,"
            + "'rewardTrip': {'value': 2.0}, 'tripWayPoints': [{}], 'turbochargedPrice': true}").replace('\'', '"');

    private final Host host = new Host();
    /**
     * JUnit makes a new instance per test, so each test edits its own parsed copy of the config.
     */
    private final Map<String, Object> config = Host.config();
    private final MockWebServer api = new MockWebServer();
    private FloatingBubbleService service;

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String name) {
        return (Map<String, Object>) config.get(name);
    }

    @Before
    public void setUp() throws Exception {
        // The popup's animations and sound loop forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // ShadowMediaPlayer needs media info for the whistle resource; this registers it as one
        // hour long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dormeto/" + R.raw.whistle),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the exact search path gets the trip; accept, reject and the chat bot
                // message all get {}.
                boolean search = "/Trip/Search".equals(request.getPath());
                return new MockResponse().setBody(search ? "{\"status\": true, \"data\": [" + TRIP + "]}" : "{}");
            }
        });
        api.start();
        // The URL ends with a slash, and the requests below arrive at paths such as /Trip/Search.
        section("connection").put("apiBaseUrl", api.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the service here removes its windows and listeners before the next test's
        // Host is built.
        if (host.service != null) {
            host.service.destroy();
        }
        api.shutdown();
    }

    private DocumentReference trip(String id) {
        return FirebaseFirestore.getInstance(FirebaseApp.initializeApp(host.application)).collection("trips").document(id);
    }

    /**
     * Lists driver 42, the config's driverId, among those called and leaves driverId null; that
     * shape leads to a search, while setting driverId later withdraws the offer.
     */
    private void offer(String id, int idTrip) {
        Map<String, Object> trip = new HashMap<>();
        trip.put("idTrip", (long) idTrip);
        trip.put("callingDriver", Arrays.asList("41", "42"));
        trip.put("driverId", null);
        trip(id).set(trip);
    }

    private String nextRequest(String path) throws InterruptedException {
        // Waits up to ten seconds and returns the body, so tests can check both the path order and
        // the payload.
        RecordedRequest request = api.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        return request.getBody().readUtf8();
    }

    private void assertNoRequest() throws InterruptedException {
        // Half a second with no request is taken as proof that none was sent.
        assertNull(api.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    private boolean popupShown() {
        // The choreographer is paused, so each check moves the clock 50 ms to let popup animations
        // and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return service.popupView.getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) service.popupView.findViewById(id)).getText().toString();
    }

    /**
     * Ends with the search request consumed and the popup visible, ready for button clicks.
     */
    private void showTrip() throws InterruptedException {
        service = host.startBubble(config);
        offer("trip42", 42);
        nextRequest("/Trip/Search");
        Await.until(this::popupShown);
    }

    private String launched() {
        return shadowOf(host.application).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tripOfferedThroughFirestoreIsSearchedAndShown() throws Exception {
        // configIsBoxPrice is set to "1" for this test; the expected figures below are those for
        // that setting.
        section("connection").put("configIsBoxPrice", "1");
        service = host.startBubble(config);

        offer("trip42", 42);

        RecordedRequest search = api.takeRequest(10, TimeUnit.SECONDS);
        // driverId and userId go out as numbers though the config holds strings, the location is
        // 0.0 before any GPS fix, and no trips have been denied yet.
        assertEquals("{\"stdObject\":[{\"driverId\":42,\"listTripsDenied\":[],"
                + "\"location\":{\"latitude\":0.0,\"longitude\":0.0},\"userId\":7}]}", search.getBody().readUtf8());
        // The headers come from AuthInterceptor with the configured token and userId.
        assertEquals("Bearer abc", search.getHeader("Authorization"));
        assertEquals("7", search.getHeader("userId"));
        Await.until(this::popupShown);
        assertEquals("R$ 32.00", text(R.id.trip_price));
        assertEquals("Rua A, 1", text(R.id.trip_origin));
        assertEquals("3.2 km, 5 min", text(R.id.trip_origin_distance));
        assertEquals("Rua B, 2", text(R.id.trip_dest));
        assertEquals("10.0 km, 25 mins", text(R.id.trip_dest_distance));
        assertEquals("+ R$ 2.00", text(R.id.bonus_price));
        assertEquals("1.5x = R$ 21.33", text(R.id.dynamic_price));
        assertEquals("KM/R$ 2.42", text(R.id.km_price));
        assertEquals("Hora R$ 64.00", text(R.id.hour_price));
        assertEquals("+1 parada", text(R.id.trip_waypoint));
        assertEquals("TURBINADO", text(R.id.trip_description));
        assertEquals(View.VISIBLE, service.popupView.findViewById(R.id.trip_area_risk).getVisibility());
        assertEquals(View.VISIBLE, service.popupView.findViewById(R.id.icon_rocket).getVisibility());
        // The photo loads off the main thread, so its drawable is awaited rather than asserted at
        // once.
        Await.until(() -> ((ImageView) service.popupView.findViewById(R.id.user_photo)).getDrawable() != null);
    }

    @Test
    public void tripOfferedThroughSocketIsShownAndWithdrawn() throws Exception {
        EngineIoServer engineIo = new EngineIoServer();
        SocketIoServer socketIo = new SocketIoServer(engineIo);
        LinkedBlockingQueue<SocketIoSocket> drivers = new LinkedBlockingQueue<>();
        socketIo.namespace("/").on("connection", args -> drivers.add((SocketIoSocket) args[0]));
        // Port 0 picks a free port; the Socket.IO server handles every request under /socket.io/.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
                engineIo.handleRequest(request, response);
            }
        }), "/socket.io/*");
        server.setHandler(handler);
        server.start();
        section("connection").put("enableFirestore", false);
        section("connection").put("enableSocket", true);
        section("connection").put("socketUrl", server.getURI().toString().replace("localhost", "127.0.0.1"));
        try {
            service = host.startBubble(config);
            // Blocks until the service's socket connects, which proves it dialled the configured
            // URL.
            SocketIoSocket driver = drivers.poll(10, TimeUnit.SECONDS);

            driver.send("trip_search_42", new JSONObject("{'type': 'added', 'data': {'idTrip': 42, 'callingDriver': ['42']}}"));
            nextRequest("/Trip/Search");
            Await.until(this::popupShown);

            // A removal, and below a change that drops 42 from callingDriver, both hide the popup;
            // a change that still lists 42 searches again.
            driver.send("trip_search_42", new JSONObject("{'type': 'removed', 'data': {'idTrip': 42, 'callingDriver': []}}"));
            Await.until(() -> !popupShown());

            driver.send("trip_search_42", new JSONObject("{'type': 'modified', 'data': {'idTrip': 42, 'callingDriver': ['42']}}"));
            nextRequest("/Trip/Search");
            Await.until(this::popupShown);

            driver.send("trip_search_42", new JSONObject("{'type': 'modified', 'data': {'idTrip': 42, 'callingDriver': ['41']}}"));
            Await.until(() -> !popupShown());
        } finally {
            // Stopped in finally so a failed assert does not leave the server bound.
            server.stop();
            engineIo.shutdown();
        }
    }

    @Test
    public void acceptSendsTheRequestHidesThePopupReopensTheAppAndMessagesTheBot() throws Exception {
        showTrip();

        service.popupView.findViewById(R.id.button_accept).performClick();

        // The estimated time and distance are the duration 300 and distance 3200 in TRIP's
        // estimative.
        assertEquals("{\"stdObject\":[{\"driverId\":42,\"tripReference\":\"REF42\","
                + "\"estimatedTimeDriverArrival\":300.0,\"distanceDriverArrival\":3200.0}]}", nextRequest("/Trip/Accept"));
        Await.until(() -> !popupShown());
        // After accepting, the app's launcher activity comes forward and the chat bot message goes
        // out with the customer's userId 9.
        assertEquals("com.dormeto.example.MainActivity", launched());
        assertEquals("{\"userId\":\"9\",\"tripReference\":\"REF42\" ,\"chatBotTripTypeId\":\"1\"}",
                nextRequest("/ChatBotTrip/SendMessage"));
    }

    @Test
    public void aTripWithoutEstimatesIsAcceptedWithZeroes() throws Exception {
        service = host.startBubble(config);
        Trip trip = Trip.fromJson(TRIP);
        // Shown directly through showPopup, with no search, so a trip lacking estimative reaches
        // accept.
        trip.estimative = null;
        service.layoutConfig.showPopup(trip);

        service.popupView.findViewById(R.id.button_accept).performClick();

        assertEquals("{\"stdObject\":[{\"driverId\":42,\"tripReference\":\"REF42\","
                + "\"estimatedTimeDriverArrival\":0.0,\"distanceDriverArrival\":0.0}]}", nextRequest("/Trip/Accept"));
    }

    @Test
    public void eachSoundIsReleasedWhenTheNextTripShowsOrThePopupHides() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the shadows create, so their final states can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        showTrip();

        // A second trip over the first plays a new sound, then hiding ends it; END means each
        // player was released.
        service.layoutConfig.showPopup(Trip.fromJson(TRIP));
        service.layoutConfig.hidePopup();
        Await.until(() -> !popupShown());

        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void rejectSendsTheRequestAndHidesThePopup() throws Exception {
        showTrip();

        service.popupView.findViewById(R.id.close_popup).performClick();

        // The close button sends the reject with driver and trip reference, then the popup hides.
        assertEquals("{\"stdObject\":[{\"driverId\":42,\"tripReference\":\"REF42\"}]}", nextRequest("/Trip/Reject"));
        Await.until(() -> !popupShown());
    }

    @Test
    public void withdrawalHidesOnlyTheTripShown() throws Exception {
        showTrip();
        Map<String, Object> assigned = new HashMap<>();
        assigned.put("idTrip", 42L);
        assigned.put("callingDriver", Arrays.asList("42"));
        // Assigning the trip to driver 42 withdraws the offer shown.
        assigned.put("driverId", "42");
        trip("trip42").set(assigned);
        Await.until(() -> !popupShown());

        // The search still answers with TRIP, so the popup shows trip 42 even for this offer, and
        // deleting trip41 must leave it showing.
        offer("trip41", 41);
        nextRequest("/Trip/Search");
        Await.until(this::popupShown);
        trip("trip41").delete();

        assertTrue(popupShown());
    }

    @Test
    public void anActivityOfTheAppComingForwardHidesThePopup() throws Exception {
        showTrip();

        // Any activity of the app resuming counts as the app coming forward.
        Robolectric.buildActivity(Activity.class).setup();

        Await.until(() -> !popupShown());
    }

    @Test
    public void onlyInBackgroundIgnoresTripsWhileTheAppIsInFront() throws Exception {
        section("popup").put("showOnlyInBackground", true);
        service = host.startBubble(config);
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();

        offer("trip42", 42);
        // With the app resumed no search goes out.
        assertNoRequest();

        app.pause();
        // Deleted and written again so it arrives as a new offer once the app is paused.
        trip("trip42").delete();
        offer("trip42", 42);
        nextRequest("/Trip/Search");
    }

    @Test
    public void onALockedScreenTheAppIsReopenedInsteadOfSearching() throws Exception {
        service = host.startBubble(config);
        // Locking after start makes the next offer take the lock-screen path.
        shadowOf(host.application.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        offer("trip42", 42);

        assertEquals("com.dormeto.example.MainActivity", launched());
        assertNoRequest();
    }

    @Test
    public void gpsFixGoesIntoTheNextSearch() throws Exception {
        service = host.startBubble(config);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.625);
        shadowOf(host.application.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The location update is delivered on the main looper, so it is run before the offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        offer("trip42", 42);

        assertTrue(nextRequest("/Trip/Search").contains("\"location\":{\"latitude\":-23.5,\"longitude\":-46.625}"));
    }
}
