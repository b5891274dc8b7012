/*
 * Checks that RestClient reports to its listener only on success. Four calls fail in different
 * ways: a search and an accept answered 500, a search answered with status false and a reject
 * answered 404. Only after the server has received all four is a fifth, successful reject sent;
 * the test then waits for the first listener call and expects that reject alone.
 */
package com.dormeto.api;

import static org.junit.Assert.assertEquals;

import com.dormeto.Await;
import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Trip;
import com.dormeto.model.config.ConnectionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    @Test
    public void failedAnswersCallNoListener() throws Exception {
        MockWebServer server = new MockWebServer();
        // Each request's body names the answer it gets.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String answer = request.getBody().readUtf8();
                if (answer.equals("false")) {
                    // A 200 answer whose status is false still counts as a failed search.
                    return new MockResponse().setBody("{\"status\": false, \"data\": null}");
                }
                // Any answer other than "false" or "ok" is read as an HTTP status code.
                return answer.equals("ok") ? new MockResponse().setBody("{}") : new MockResponse().setResponseCode(Integer.parseInt(answer));
            }
        });
        ConnectionConfig connection = new ConnectionConfig();
        // The server URL ends in a slash, and the paths below are relative to it.
        connection.apiBaseUrl = server.url("/").toString();
        connection.apiTokenAuthorization = "Bearer abc";
        connection.apiGetTripPath = "Trip/Search";
        connection.apiAcceptTripPath = "Trip/Accept";
        connection.apiRejectTripPath = "Trip/Reject";
        List<String> calls = new ArrayList<>();
        RestClient client = new RestClient.Builder()
                .connectionConfig(connection)
                .userId("7")
                .listener(new DormeToListener() {
                    @Override
                    public void onSearchTripApiResult(Trip trip) {
                        calls.add("search");
                    }

                    @Override
                    public void onAcceptTripApiResult() {
                        calls.add("accept");
                    }

                    @Override
                    public void onRejectTripApiResult() {
                        calls.add("reject");
                    }
                })
                .build();

        client.searchTrip("500");
        client.searchTrip("false");
        client.acceptTrip("500");
        client.rejectTrip("404");
        // Waiting here makes the good request the last one sent.
        Await.until(() -> server.getRequestCount() == 4);
        client.rejectTrip("ok");
        Await.until(() -> !calls.isEmpty());
        server.shutdown();

        assertEquals(5, server.getRequestCount());
        // Five requests reached the server but only the successful reject called the listener.
        assertEquals(List.of("reject"), calls);
    }
}
