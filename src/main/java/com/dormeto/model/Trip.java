/*
 * Trip record parsed from JSON by Gson, with getters that turn raw fields into display text.
 * getTripPrice, getTripPriceOnNumber and getPrice share one pricing rule: driverValue plus reward
 * unless isLiquid equals "0", in which case price plus reward. getTripMultiplier, getKmMoney and
 * getHourMoney build on that total. Most text getters replace null with "" or "-", so their
 * results can be shown directly.
 */
package com.dormeto.model;

import android.graphics.Color;
import android.widget.TextView;

import com.dormeto.model.trip.RewardValue;
import com.dormeto.model.trip.TripDriverBalance;
import com.dormeto.model.trip.TripEstimate;
import com.dormeto.model.trip.TripRiskArea;
import com.dormeto.utils.Logger;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Trip implements Serializable {
    public int idTrip;
    public String status;
    public String tripReference;
    public int cityId;
    public String type;
    public int tripTypeId;
    public String startLatitude;
    public String startLongitude;
    public String endLatitude;
    public String endLongitude;
    public String missingSeconds;
    public String date;
    public double price;
    public int priceId;
    public Object tripLongDistance;
    public String startAddress;
    public String endAddress;
    public List<Object> tripWayPoints;
    public int paymentFormTypeId;
    public String tripPaymentForm;
    public int quantityTripsCustomer;
    public String tripTypePicture;
    public String timeLimitToAccept;
    public int userId;
    public String customerImage;
    public String nameCustomer;
    public double ratingCustomer;
    public String isBoxPrice;
    public int estimatedTripTime;
    public double distance;
    public Object rewardTripId;
    public Object rewardType;
    public Object rewardValue;
    public TripEstimate estimative;
    public RewardValue rewardTrip;
    public TripDriverBalance driverBalanceInStartCall;
    public String isLiquid;
    public double driverValue;
    public List<String> tolls;
    public Object typeCalled;
    public int greaterRadius;
    public Object popUpConfig;
    public String endDate;
    public int allowsFavorite;
    public int haveReturn;
    public double multiplierDynamic;
    public int callClose;
    public TripRiskArea riskArea;
    public String callingDriver;
    public int radius;
    public int timeToExpireTrip;
    public int timeToIncrease;
    public boolean turbochargedPrice; //Corridas turbinadas

    /**
     * Any parse exception is logged and turned into null, so callers must check the result before
     * use.
     */
    public static Trip fromJson(String jsonString)
    {
        try {
            return new Gson().fromJson(jsonString, Trip.class);
        } catch (Exception e) {
            Logger.log(e.getMessage(), e);
            return null;
        }
    }

    public boolean isTurbo() {
        return this.turbochargedPrice;
    }

    public String getTripDescription(){
        Logger.log(this.status);

        // The turbo flag wins over status, so a turbocharged trip with status searching_favorite
        // reads "TURBINADO".
        if(turbochargedPrice){
            return "TURBINADO";
        }

        if (Objects.equals(this.status, "searching_favorite")){
            return "FAVORITO";
        }
        else {
            return "";
        }

    }

    public Integer getHasTripWayPoints() {

        // A null waypoint list counts as zero waypoints rather than failing.
        if (this.tripWayPoints == null) {
            return 0;
        }

        return this.tripWayPoints.size();
    }

    /**
     * riskArea must be non-null. Flagged ends get red text. Text views are never
     * reset to another color.
     */
    public Boolean getHasAreaRisk(TextView tvOriginRisk, TextView tvDestinationRisk) {
        if(!this.riskArea.origin && !this.riskArea.destination) {
            return false;
        }

        if(this.riskArea.origin) tvOriginRisk.setTextColor(Color.RED);
        if(this.riskArea.destination) tvDestinationRisk.setTextColor(Color.RED);

        return true;
    }

    public String getUserName() {
        return this.nameCustomer == null ? "" : this.nameCustomer ;
    }

    public String getUserTrips(){
        if (this.quantityTripsCustomer == 0) {
            return "";
        }

        if (this.quantityTripsCustomer == 1) {
            return "1 viagem";
        }

        return this.quantityTripsCustomer + " viagens";
    }

    public String getUserPhoto(){
        return this.customerImage == null ? "" : this.customerImage;
    }

    /**
     * A zero rating hides the trip count as well. A rating of 4.8 with 3 trips gives "4.8 - 3
     * viagens", while 4.8 with 0 trips gives "4.8 - ".
     */
    public String getUserRating(){
        if (this.ratingCustomer == 0) {
            return "";
        }

        return this.ratingCustomer +
                " - " +
                this.getUserTrips();
    }


    public String getTripType() {
        return type == null ? "-" : type;
    }

    public String getTripPayment() {
        return tripPaymentForm == null ? "" : tripPaymentForm;
    }

    public String getBonus() {
        if(this.rewardTrip == null) return "";
        // String.format uses the default locale, so the decimal separator follows the device. A
        // reward of 5.5 gives "+ R$ 5.50" or "+ R$ 5,50".
        return "+" + " " + "R$" + String.format(" %.2f", rewardTrip.value);
    }

        public String getTripMultiplier() {
                // Any multiplier at or below 1 yields "", so only real surges are shown.
                if (this.multiplierDynamic <= 0){
                        return "";
                    }

                if (this.multiplierDynamic <= 1){
                        return "";
                    }

                // The base amount is the total from getTripPriceOnNumber divided by the
                // multiplier, and the reward is divided with it. For example, with multiplier 1.5,
                // isLiquid "0", price 30 and no reward, the result is "1.5x = R$ 20.00".
                return this.multiplierDynamic +
                        "x = " +
                        "R$" +
                        String.format(" %.2f", this.getTripPriceOnNumber() / this.multiplierDynamic);
            }

    public String getKmMoney(){
        if (this.estimative == null || this.estimative.distance == null || this.estimative.duration == null){
            return "";
        }

        // The per-km rate is only shown when isBoxPrice is exactly "1".
        if(!Objects.equals(isBoxPrice, "1")) {
        return "";
        }

        String distanceText = this.estimative.distance.text;
        // Keeps only digits and dots, so "2.5 km" becomes "2.5". Text with no digits becomes
        // empty, fails to parse, and the method returns "".
        String distanceTextSpaceTrim = distanceText.replaceAll("[^0-9.]", "");

        Logger.log("distanceText" + distanceTextSpaceTrim);

        double distanceValue;

        try {
            distanceValue = Double.parseDouble(distanceTextSpaceTrim);
        } catch (NumberFormatException e) {

            return "";
        }

        Logger.log("distanceValue" + distanceValue);

        // Adds the pickup distance to the trip distance. With "2.5 km", distance 7.5 and a price
        // total of 30, the result is 30 / 10 = "3.00".
        double totalDistance = distanceValue + this.distance;

        Logger.log("totalDistance" + totalDistance);

        // Guards the division below against a zero total distance.
        if (totalDistance == 0.0){
            return "";
        }

        // Like getTripPrice, getPrice uses the driver value for any isLiquid but "0".
        double result = getPrice(this.isLiquid) / totalDistance;

        Logger.log("result" + result);

        return String.format("%.2f", result);
    }

    public String getHourMoney(){
        if (this.estimative == null || this.estimative.duration == null){
            return "";
        }

        Logger.log("box price" + this.isBoxPrice);

        if(!Objects.equals(isBoxPrice, "1")) {
            return "";
        }

        String durationText = this.estimative.duration.text;
        String durationTextSpaceTrim = durationText.replaceAll("[^0-9.]", "");

        double durationvalue;

        try {
            durationvalue = Double.parseDouble(durationTextSpaceTrim);
        } catch (NumberFormatException e) {
            return "";
        }

        Logger.log("durationvalue" + durationvalue);

        // Adds the pickup duration to estimatedTripTime and treats both as minutes, and the later
        // multiplication by 60 turns the result into a per-hour rate. For example, "10 min" plus
        // 20 with a total of 45 gives 45 / 30 * 60 = "90.00".
        double totalDuration =  durationvalue + this.estimatedTripTime;

        Logger.log("TotalDuration" + totalDuration);

        if (totalDuration == 0.0){
            return "";
        }

        double result = getPrice(this.isLiquid) / totalDuration * 60;

        Logger.log("result" + result);

        return String.format("%.2f", result);
    }

    public String getTripPrice() {

        double rewardValue = this.rewardTrip == null ? 0 : this.rewardTrip.value;

        // A price of 0 shows "-" even when driverValue is set, because this check happens before
        // isLiquid is read. A null isLiquid is not "0", so it selects driverValue.
        if (this.price == 0) {
            return "-";
        }

        if (!Objects.equals(this.isLiquid, "0")) {
            return "R$" + String.format(" %.2f", this.driverValue + rewardValue);
        }

        return "R$" + String.format(" %.2f", this.price + rewardValue);
    }

        public Double getTripPriceOnNumber() {

            double rewardValue = this.rewardTrip == null ? 0 : this.rewardTrip.value;

            // Numeric counterpart of getTripPrice that returns 0.0 where getTripPrice shows "-".
            if (this.price == 0) {
                return 0.0;
            }

            if (!Objects.equals(this.isLiquid, "0")) {
                return this.driverValue + rewardValue;
                }

            return this.price + rewardValue;
            }

    /**
     * Has no price == 0 check, so with liquid "0" and price 0 it returns the reward alone, and 0.0
     * when there is no reward.
     */
    public Double getPrice(String liquid) {

        double rewardValue = this.rewardTrip == null ? 0 : this.rewardTrip.value;

        if(!"0".equals(liquid)) {
            return this.driverValue + rewardValue;
        }
        else{
            return this.price + rewardValue;
        }
    }

        public String getOrigin() {
            return this.startAddress == null ? "" : this.startAddress;
        }

        public String getOriginEstimate() {
            // Each missing part falls back on its own, so a trip with only a distance text shows
            // that text followed by ", 0 min".
            String distance = this.estimative != null && this.estimative.distance != null && this.estimative.distance.text != null ? (this.estimative.distance.text) : "0 km";
            String duration = this.estimative != null && this.estimative.duration != null && this.estimative.duration.text != null ? (this.estimative.duration.text) : "0 min";

            return distance + ", " + duration;
        }

        public String getDestination() {
            return this.endAddress == null ? "" : this.endAddress;
        }

            public String getDestinationEstimate() {
                // Concatenates the raw double, so a distance of 7 prints as "7.0 km, 20 mins" when
                // estimatedTripTime is 20.
                String distance = this.distance + " km";
                String duration = this.estimatedTripTime + " mins";

                return distance + ", " + duration;
            }
}
