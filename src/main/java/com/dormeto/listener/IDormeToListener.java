package com.dormeto.listener;

import com.dormeto.model.Trip;

/**
 * Callbacks for trip API results, trip availability, bubble gestures, popup choices and location
 * updates.
 */
public interface IDormeToListener {

    void onSearchTripApiResult(Trip trip);

    void onAcceptTripApiResult();

    void onRejectTripApiResult();

    void onTripAvailable();

    /**
     * The trip with this id is no longer offered to this driver.
     */
    void onTripRemoved(int tripId);

    void onBubbleTap();

    void onBubbleInsideTrash();

    void onBubbleRemove();

    void onUpdateLocation(double latitude, double longitude);

    void onPopupAcceptTrip(Trip trip);

    void onPopupRejectTrip(Trip trip);
}
