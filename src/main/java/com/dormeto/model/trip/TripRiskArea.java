/*
 * Two flags, one for the trip's origin and one for its destination.
 */
package com.dormeto.model.trip;

public class TripRiskArea {
    public boolean origin;
    public boolean destination;
}
