/*
 * No-op implementation of IDormeToListener in which every callback has an empty body. It can be
 * passed wherever a listener is required, and a subclass overrides only the events it handles.
 * LocationService, for example, takes this type and reports fixes through onUpdateLocation.
 */
package com.dormeto.listener;

import com.dormeto.model.Trip;

public class DormeToListener implements IDormeToListener {

    public DormeToListener() {
    }

    @Override
    public void onSearchTripApiResult(Trip trip) {

    }

    @Override
    public void onAcceptTripApiResult() {

    }

    @Override
    public void onRejectTripApiResult() {

    }

    @Override
    public void onTripAvailable() {

    }

    @Override
    public void onTripRemoved(int tripId) {

    }

    @Override
    public void onBubbleTap() {

    }

    @Override
    public void onBubbleInsideTrash() {

    }

    @Override
    public void onBubbleRemove() {

    }

    @Override
    public void onUpdateLocation(double latitude, double longitude) {

    }

    @Override
    public void onPopupAcceptTrip(Trip trip) {

    }

    @Override
    public void onPopupRejectTrip(Trip trip) {

    }

}
