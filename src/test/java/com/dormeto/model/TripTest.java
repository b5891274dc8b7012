/*
 * Checks how a trip's price texts react to the liquid and box-price flags, the reward and the
 * dynamic multiplier, using the trip parsed from TripFlowTest.TRIP.
 */
package com.dormeto.model;

import static org.junit.Assert.assertEquals;

import com.dormeto.bubble.TripFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The popup's texts: price 30, driver value 24, reward 2, 3.2 km + 10 km, 5 min + 25 min. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private static Trip trip(String isLiquid, String isBoxPrice) {
        Trip trip = Trip.fromJson(TripFlowTest.TRIP);
        trip.isLiquid = isLiquid;
        trip.isBoxPrice = isBoxPrice;
        return trip;
    }

    @Test
    public void priceIsTheDriversValueUnlessLiquidIsOff() {
        // With liquid "0", the full price 30 plus reward 2 gives 32; with liquid "1", and also
        // with null, driver value 24 plus 2 gives 26.
        assertEquals("R$ 32.00", trip("0", "0").getTripPrice());
        assertEquals("R$ 26.00", trip("1", "0").getTripPrice());
        assertEquals("R$ 26.00", trip(null, "0").getTripPrice());

        Trip free = trip("0", "0");
        free.price = 0;
        assertEquals("-", free.getTripPrice());
    }

    @Test
    public void kmAndHourPricesShowOnlyWithBoxPriceAndFollowLiquid() {
        assertEquals("", trip("1", "0").getKmMoney());
        assertEquals("", trip("1", "0").getHourMoney());
        // The per-km and per-hour figures follow the shown price: 26 over 13.2 km is 1.97, 26 over
        // 30 minutes is 52 an hour, and 32 over 13.2 km is 2.42.
        assertEquals("1.97", trip("1", "1").getKmMoney());
        assertEquals("52.00", trip("1", "1").getHourMoney());
        assertEquals("2.42", trip("0", "1").getKmMoney());
    }

    @Test
    public void multiplierAndBonus() {
        Trip trip = trip("0", "0");
        // 32 divided by the 1.5 multiplier gives 21.33.
        assertEquals("1.5x = R$ 21.33", trip.getTripMultiplier());
        assertEquals("+ R$ 2.00", trip.getBonus());

        trip.multiplierDynamic = 1;
        trip.rewardTrip = null;
        assertEquals("", trip.getTripMultiplier());
        assertEquals("", trip.getBonus());
        assertEquals("R$ 30.00", trip.getTripPrice());
    }
}
