/*
 * Holds a single reward amount as a double.
 */
package com.dormeto.model.trip;

public class RewardValue {
    public double value;
}
