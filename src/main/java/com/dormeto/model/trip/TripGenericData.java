/*
 * Pairs a numeric value with its text form, as used for trip distance and duration.
 */
package com.dormeto.model.trip;

public class TripGenericData {
    public double value;
    public String text;
}
