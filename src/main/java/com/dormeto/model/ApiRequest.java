/*
 * Builds JSON request bodies by string concatenation instead of a serializer, so values are
 * inserted without escaping. driverId and userId are written unquoted and must already be valid
 * JSON values such as numbers. tripReference is wrapped in quotes.
 */
package com.dormeto.model;

public class ApiRequest {

    public static String search(String driverId, String userId, double currentLatitude, double currentLongitude) {
        return "{\"stdObject\":[{"
                + "\"driverId\":" + driverId + ","
                + "\"listTripsDenied\":[],"
                + "\"location\":{"
                    + "\"latitude\":" + currentLatitude + ","
                    + "\"longitude\":" + currentLongitude
                    + "},"
                + "\"userId\":" + userId
            + "}]}";
    }

    /**
     * A missing estimative, duration or distance is sent as 0.0. For example, a trip with no
     * estimative produces "estimatedTimeDriverArrival":0.0 and "distanceDriverArrival":0.0.
     */
    public static String accept(String driverId, Trip trip) {
        return "{\"stdObject\":[{"
                + "\"driverId\":" + driverId + ","
                + "\"tripReference\":\"" + trip.tripReference + "\","
                + "\"estimatedTimeDriverArrival\":" + (trip.estimative == null || trip.estimative.duration == null ? 0.0 : trip.estimative.duration.value) + ","
                + "\"distanceDriverArrival\":" + (trip.estimative == null || trip.estimative.distance == null ? 0.0 : trip.estimative.distance.value)
            + "}]}";
    }

    public static String reject(String driverId, Trip trip) {
        return "{\"stdObject\":[{" +
            "\"driverId\":" + driverId + "," +
            "\"tripReference\":\"" + trip.tripReference + "\""
            + "}]}";
    }

    /**
     * status must be non-null. "pre_accepted" maps to type 2 and any other status to 1, and the
     * number is sent as a quoted string.
     */
    public static String sendMessageBot(Trip objTrip) {
        int chatBotTripTypeId = objTrip.status.equals("pre_accepted") ? 2 : 1;
        return "{\"userId\":\"" + objTrip.userId + "\"," +
                "\"tripReference\":\"" + objTrip.tripReference + "\" ," +
                "\"chatBotTripTypeId\":\"" + chatBotTripTypeId + "\"" +
                "}";
    }
}
