/*
 * Serializable trip estimate holding origin and destination text plus distance and duration
 * values.
 */
package com.dormeto.model.trip;

import java.io.Serializable;

public class TripEstimate implements Serializable {
    public String origin;
    public String destination;
    public TripGenericData distance;
    public TripGenericData duration;
}
