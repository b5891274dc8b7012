/*
 * Pairs a balance id with its balance text in package-private fields.
 */
package com.dormeto.model.trip;

public class TripDriverBalance {
    int idBalance;
    String balance;
}
