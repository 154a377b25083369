/*
 * Checks Trip's price, bonus, multiplier and rate texts on trips parsed by Trip.fromJson. trip()
 * adds a fixed base of price 20, driverValue 15 and a rewardTrip of 2, so each expected string can
 * be traced from those numbers. CONFIG is a format template for configGenerals holding a typeMoney
 * of US$ and an alert count.
 */
package com.dormeto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * %s takes the value for how_many_times_alert_will_be_shown.
     */
    private static final String CONFIG = "\"configGenerals\": [{\"key\": \"typeMoney\", \"value\": \"US$\"}, {\"key\": \"how_many_times_alert_will_be_shown\", \"value\": \"%s\"}]";

    private static Trip trip(String json) {
        return Trip.fromJson("{\"price\": 20, \"driverValue\": 15, \"rewardTrip\": {\"value\": 2}, " + json + "}");
    }

    @Test
    public void pricesTakeTheDriverValueWhenLiquid() {
        Trip trip = trip("\"isLiquid\": \"0\"");
        // With isLiquid "0" the price 20 plus the reward 2 gives 22; with "1" driverValue 15 plus
        // 2 gives 17; null falls back to the price.
        assertEquals("R$ 22.00", trip.getTripPrice());
        assertEquals(22d, trip.getPrice("0"), 0);
        trip.isLiquid = "1";
        assertEquals("R$ 17.00", trip.getTripPrice());
        assertEquals(17d, trip.getPrice("1"), 0);
        trip.isLiquid = null;
        assertEquals("R$ 22.00", trip.getTripPrice());
        assertEquals(trip.getPrice(null), trip.getTripPriceOnNumber());
        // A zero price shows as "-".
        assertEquals("-", trip("\"price\": 0").getTripPrice());
    }

    @Test
    public void bonusAddsTheLongDistanceRewardInEachForm() {
        Trip trip = trip("\"tripLongDistance\": {\"value\": \"3\"}");
        // A long-distance value of "3" as a string adds to the reward 2 to make 5, a RewardValue
        // of 4 makes 6, unparseable text adds nothing, and no rewardTrip gives an empty string.
        assertEquals("+ R$ 5.00", trip.getBonus());
        trip.tripLongDistance = new com.dormeto.model.trip.RewardValue();
        ((com.dormeto.model.trip.RewardValue) trip.tripLongDistance).value = 4;
        assertEquals("+ R$ 6.00", trip.getBonus());
        trip.tripLongDistance = "sem valor";
        assertEquals("+ R$ 2.00", trip.getBonus());
        trip.rewardTrip = null;
        assertEquals("", trip.getBonus());
    }

    @Test
    public void multiplierShowsThePriceBeforeIt() {
        Trip trip = trip("\"isLiquid\": \"0\", \"multiplierDynamic\": 2, " + String.format(CONFIG, "5"));
        // The price of 22 divided by the multiplier 2 gives 11, shown in the configured US$; a
        // multiplier of 1 shows nothing.
        assertEquals("2.0x = US$ 11.00", trip.getTripMultiplier());
        trip.multiplierDynamic = 1;
        assertEquals("", trip.getTripMultiplier());
    }

    @Test
    public void kmAndHourMoneyOnlyForABoxPrice() {
        Trip trip = trip("\"isBoxPrice\": \"1\", \"isLiquid\": \"0\", \"distance\": 6, \"estimatedTripTime\": 20, "
                + "\"estimative\": {\"distance\": {\"text\": \"5 km\"}, \"duration\": {\"text\": \"10 min\"}}");
        // The expected values match 22 over 6 + 5 km = 2.00 and 22 over 20 + 10 min = 0.5 h =
        // 44.00.
        assertEquals("2.00", trip.getKmMoney());
        assertEquals("44.00", trip.getHourMoney());
        trip.estimative.distance.text = "800 m";
        trip.estimative.duration.text = "1 h 10 min";
        // 800 m gives 6.8 km, so 22 / 6.8 = 3.24; 1 h 10 min plus 20 gives 1.5 h, so 22 / 1.5 =
        // 14.67.
        assertEquals("3.24", trip.getKmMoney());
        assertEquals("14.67", trip.getHourMoney());
        trip.isBoxPrice = "0";
        assertEquals("", trip.getKmMoney());
        assertEquals("", trip.getHourMoney());
    }

    @Test
    public void alertRecordingIsShownAtLeastThreeTimes() {
        assertEquals(5, trip(String.format(CONFIG, "5")).getTimesShowAlertRecording());
        // A count below 3, unreadable, or missing gives 3.
        assertEquals(3, trip(String.format(CONFIG, "2")).getTimesShowAlertRecording());
        assertEquals(3, trip(String.format(CONFIG, "x")).getTimesShowAlertRecording());
        assertEquals(3, trip("\"type\": \"Carro\"").getTimesShowAlertRecording());
    }

    @Test
    public void fromJsonOfBadJsonIsNull() {
        // Malformed JSON gives null rather than an exception.
        assertNull(Trip.fromJson("{\"idTrip\": [1,"));
    }
}
