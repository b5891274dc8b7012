/*
 * Response envelope holding a list of trips, a message and a boolean status.
 */
package com.dormeto.model;

import java.util.List;

public class ApiResponse {
    public List<Trip> data;
    public String message;
    public boolean status;
}
