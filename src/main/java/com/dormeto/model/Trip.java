/*
 * Holds one trip offer parsed from JSON by Gson into public fields, and turns those raw fields
 * into display strings for a driver. Most price figures add the same three parts: the base price,
 * or driverValue when isLiquid is "1", plus the rewardTrip value and a long-distance bonus. The
 * bonus is read from an untyped field by several fallbacks. The configGenerals list is a key/value
 * lookup that supplies the currency symbol and the alert count. Most getters return "" or "-"
 * instead of null when data is absent.
 */
package com.dormeto.model;

import android.widget.TextView;

import com.dormeto.model.trip.ConfigGeneral;
import com.dormeto.model.trip.RewardValue;
import com.dormeto.model.trip.TripDriverBalance;
import com.dormeto.model.trip.TripEstimate;
import com.dormeto.model.trip.TripRiskArea;
import com.dormeto.utils.Logger;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Trip implements Serializable {

    /**
     * Stays 3 unless the JSON supplies this field; getTimesShowAlertRecording derives its count
     * from configGenerals and does not read it.
     */
    public int timesShowAlertRecording = 3;

    /**
     * Any parse failure is logged and yields null, and Gson also returns null for a null or empty
     * string, so callers must check the result.
     */
    public static Trip fromJson(String json) {
        try {
            return new Gson().fromJson(json, Trip.class);
        } catch (Exception e) {
            Logger.log(e.getMessage(), e);
        }
        return null;
    }

    public boolean isTurbo() {
        return turbochargedPrice;
    }

    /**
     * Turbo takes precedence over the "searching_favorite" status; any other trip gets "".
     */
    public String getTripDescription() {
        Logger.log(status);
        String type = "";
        if (turbochargedPrice) type = "TURBINADO";
        else if (Objects.equals(status, "searching_favorite")) type = "FAVORITO";
        return type;
    }

    @Override
    public String toString() {
        return "Trip{" +
                "configGenerals=" + configGenerals +
                '}';
    }

    /**
     * Returns a count, not a flag: 0 for a null list, otherwise the number of waypoints.
     */
    public Integer getHasTripWayPoints() {
        if (tripWayPoints == null) {
            return 0;
        } else {
            return tripWayPoints.size();
        }
    }

    /**
     * Besides answering, this paints the flagged labels red as a side effect. Null labels give
     * false with no colouring, and an exception while colouring is logged and also gives false.
     */
    public boolean getHasAreaRisk(TextView pickupLabel, TextView dropOffLabel) {
        if (pickupLabel == null || dropOffLabel == null) {
            return false;
        }
        if (riskArea != null) {
            try {
                if (riskArea.origin) {
                    pickupLabel.setTextColor(android.graphics.Color.RED);
                }
                if (riskArea.destination) {
                    dropOffLabel.setTextColor(android.graphics.Color.RED);
                }
                return riskArea.origin || riskArea.destination;
            } catch (Exception e) {
                Logger.log(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Keeps at most the first two space-separated words, so "Ana Maria Souza" becomes "Ana Maria".
     */
    public String getUserName() {
        if (this.nameCustomer != null && this.nameCustomer.length() > 0) {
            String firstName = this.nameCustomer.split(" ")[0];
            if(this.nameCustomer.split(" ").length > 1) {
                String lastName = this.nameCustomer.split(" ")[1];
                return firstName + " " + lastName;
            } else {
                return firstName;
            }
        } else return "";
    }

    /**
     * A count of 0 gives "", 1 the singular form, and any other count the plural, such as "4
     * viagens".
     */
    public String getUserTrips() {
        if (quantityTripsCustomer == 0) {
            return "";
        } else if (quantityTripsCustomer == 1) {
            return "1 viagem";
        }
        return quantityTripsCustomer + " viagens";
    }

    public String getUserPhoto() {
        if (customerImage != null) {
            return customerImage;
        }
        return "";
    }

    /**
     * A rating of 4.8 with 12 trips gives "4.8 - 12 viagens"; with 0 trips the text ends after the
     * dash.
     */
    public String getUserRating() {
        if (this.ratingCustomer == 0) return "";
        return this.ratingCustomer + " - " + this.getUserTrips();
    }

    public String getTripType() {
        if (this.type != null) {
            return this.type;
        }
        return "-";
    }

    public String getTripPayment() {
        if (this.tripPaymentForm != null) {
            return this.tripPaymentForm;
        }
        return "";
    }

    /**
     * The field is an Object, so Gson may have filled it with a map, a number or a string. A
     * RewardValue is read directly, a map through its "value" entry, and anything else is sent
     * back to JSON and re-read as a RewardValue. A bare number fails that re-read, which is
     * logged, and it counts as 0.
     */
    private double getLongDistanceValue() {
        if (this.tripLongDistance == null) {
            return 0d;
        }
        if (this.tripLongDistance instanceof RewardValue) {
            return ((RewardValue) this.tripLongDistance).value;
        }
        Double tripLongDistanceValue = extractValueFromMap(this.tripLongDistance);
        if (tripLongDistanceValue != null) return tripLongDistanceValue;
        tripLongDistanceValue = deserializeRewardValue(this.tripLongDistance);
        if (tripLongDistanceValue != null) return tripLongDistanceValue;
        return 0d;
    }

    /**
     * Accepts a number or a numeric string under "value": {"value":"12.5"} gives 12.5. A blank
     * string, an unparsable string or any other type gives null, and parse errors are logged.
     */
    private Double extractValueFromMap(Object object) {
        if (!(object instanceof Map)) return null;

        try {
            Map<?, ?> map = (Map<?, ?>) object;
            Object valueObj = map.get("value");

            if (valueObj == null) return null;

            if (valueObj instanceof Number) {
                return ((Number) valueObj).doubleValue();
            } else if (valueObj instanceof String) {
                String str = ((String) valueObj).trim();
                if (str.isEmpty()) return null;
                return Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
            Logger.log("Erro ao converter valor de tripLongDistance para número: " + e.getMessage());
        } catch (Exception e) {
            Logger.log("Erro ao extrair valor de tripLongDistance (Map): " + e.getMessage());
        }
        return null;
    }

    private Double deserializeRewardValue(Object object) {
        if (object == null) return null;

        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(object);
            if (jsonStr == null || jsonStr.isEmpty()) return null;
            RewardValue obj = gson.fromJson(jsonStr, RewardValue.class);
            if (obj != null) return obj.value;
        } catch (Exception e) {
            Logger.log("Erro ao deserializar tripLongDistance: " + e.getMessage());
        }
        return null;
    }

    /**
     * The currency symbol comes from the "typeMoney" config entry, with "R$" when it is missing.
     */
    private String getTypeMoney() {
        String typeMoney = this.findKeyConfigsGenerals("typeMoney");
        if( typeMoney != null) {
            return typeMoney;
        }
        return "R$";
    }

    /**
     * A reward of 5 plus a long-distance bonus of 2.5 gives "+ R$ 7.50"; String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    public String getBonus() {
        double rewardValue = this.rewardTrip != null ? this.rewardTrip.value : 0d;
        double tripLongDistance = this.getLongDistanceValue();
        double totalBonus = rewardValue + tripLongDistance;
        if (totalBonus == 0d) {
            return "";
        } else {
            return "+ " + this.getTypeMoney() + " " + String.format("%.2f", totalBonus);
        }
    }

    /**
     * Only multipliers above 1 are shown. The full price, bonuses included, is divided back by the
     * multiplier: a price of 30 at 1.5 gives "1.5x = R$ 20.00".
     */
    public String getTripMultiplier() {
        if(this.multiplierDynamic <= 0) {
            return "";
        } else if(this.multiplierDynamic <= 1){
            return "";
        }
        String typeMoney = this.getTypeMoney();
        double priceValue = this.getTripPriceOnNumber() / this.multiplierDynamic;
        return this.multiplierDynamic + "x = " + typeMoney + " " + String.format("%.2f", priceValue);
    }


    /**
     * Price per km, shown only when isBoxPrice is "1". All but digits and dots are stripped from
     * the pickup distance text, so "2.5 km" becomes 2.5, and text with no digits gives "". The
     * trip distance is then added: a price of 30 over 2 + 10 km gives "2.50".
     */
    public String getKmMoney() {
        if (this.estimative == null || this.estimative.distance == null || this.estimative.duration == null){
            return "";
        }

        if (!Objects.equals(isBoxPrice,"1")) return "";
        String originalString = this.estimative.distance.text;
        String numericPart = originalString.replaceAll("[^0-9.]", "");
        Logger.log("distanceText" + numericPart);
        double distanceValue;
        try {
            distanceValue = Double.parseDouble(numericPart);
        } catch (NumberFormatException e) {
            return "";
        }
        // A text such as "800 m" is in metres, while distance is in km.
        if (originalString.matches(".*\\d\\s*m\\s*")) {
            distanceValue = distanceValue / 1000;
        }
        Logger.log("distanceValue" + distanceValue);

        double totalDistance = distanceValue + distance;

        Logger.log("totalDistance" + totalDistance);
        if (totalDistance == 0d) {
            return "";

        }

        double result = this.getPrice(isLiquid) / totalDistance;
        Logger.log("result" + result);

        return String.format("%.2f", result);

    }
    /**
     * Price per hour, shown only when isBoxPrice is "1" and a duration text exists. Pickup minutes
     * from the text are added to estimatedTripTime: a price of 30 over 10 + 50 minutes gives 30 /
     * 60 * 60 = "30.00".
     */
    public String getHourMoney() {
        if (this.estimative == null || this.estimative.duration == null){
            return "";
        }
        Logger.log("box price" + isBoxPrice);

        if (!Objects.equals(isBoxPrice,"1")) return "";
        String originalString = this.estimative.duration.text;
        // Each number counts as minutes, or as 60 minutes when an "h" follows it: "1 h 10 min" is 70.
        Matcher numbers = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(h?)").matcher(originalString);
        double durationvalue = 0;
        boolean found = false;
        while (numbers.find()) {
            found = true;
            durationvalue += Double.parseDouble(numbers.group(1)) * (numbers.group(2).isEmpty() ? 1 : 60);
        }
        if (!found) {
            return "";
        }
        Logger.log("durationvalue" + durationvalue);

        double totalDuration = durationvalue + this.estimatedTripTime;
        Logger.log("TotalDuration" + totalDuration);

        if (totalDuration == 0d) {
            return "";

        }

        double result = (this.getPrice(isLiquid) / totalDuration) * 60;
        Logger.log("result" + result);


        return String.format("%.2f", result);

    }



    /**
     * A zero base price shows "-" even when driverValue is set, because the check comes before the
     * isLiquid choice.
     */
    public String getTripPrice() {
        if (this.price == 0) {
            return "-";
        }

        double rewardValue = this.rewardTrip != null ? this.rewardTrip.value : 0d;
        double tripLongDistance = this.getLongDistanceValue();
        double price;
        if ("1".equals(this.isLiquid)) {
            price = this.driverValue;
        } else {
            price = this.price;
        }
        String typeMoney = this.getTypeMoney();
        return typeMoney + " " + String.format("%.2f", (price + rewardValue + tripLongDistance));
    }

    /**
     * The numeric twin of getTripPrice: 0 when the base price is 0, otherwise the same sum.
     */
    public Double getTripPriceOnNumber() {
        if (this.price == 0) {
            return 0d;
        }

        double rewardValue = this.rewardTrip != null ? this.rewardTrip.value : 0d;
        double tripLongDistance = this.getLongDistanceValue();
        if ("1".equals(this.isLiquid)) {
            return this.driverValue + rewardValue + tripLongDistance;
        } else {
            return this.price + rewardValue + tripLongDistance;
        }
    }

    /**
     * Takes the isLiquid flag as an argument and has no zero-price guard, unlike the two methods
     * above; getKmMoney and getHourMoney pass the field in.
     */
    public Double getPrice(String isLiquid) {
        double rewardValue = this.rewardTrip != null ? this.rewardTrip.value : 0;
        double tripLongDistance = this.getLongDistanceValue();
        if ("1".equals(isLiquid)) {
            return this.driverValue + rewardValue + tripLongDistance;
        } else {
            return this.price + rewardValue + tripLongDistance;
        }
    }
    public String getOrigin() {
        if (this.startAddress != null) {
            return this.startAddress;
        }
        return "";
    }

    /**
     * Each part falls back on its own, so a missing duration gives "2 km, 0 min".
     */
    public String getOriginEstimate() {
        String distanceText = (this.estimative != null && this.estimative.distance != null && this.estimative.distance.text != null)
                ? this.estimative.distance.text : "0 km";
        String durationText = (this.estimative != null && this.estimative.duration != null && this.estimative.duration.text != null)
                ? this.estimative.duration.text : "0 min";

        return distanceText + ", " + durationText;
    }

    public String getDestination() {
        if (this.endAddress != null) {
            return this.endAddress;
        }
        return "";
    }

    /**
     * Uses the raw numbers as they are, so a distance of 12.0 and a time of 25 give "12.0 km, 25
     * mins".
     */
    public String getDestinationEstimate() {
        String distanceText = distance + " km";
        String durationText = estimatedTripTime + " mins";
        return distanceText + ", " + durationText;
    }

    /**
     * The first entry with a matching key wins; the key must not be null, and a missing list or
     * key gives null.
     */
    public String findKeyConfigsGenerals(String key) {
        if (this.configGenerals == null) return null;
        for (ConfigGeneral item : this.configGenerals) {
            if (key.equals(item.getKey())) {
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * Only a value above 3 is used: "5" gives 5, while "2" or an unparsable value gives 3.
     * Scanning goes on past a rejected entry, so a later duplicate key can still take effect.
     */
    public int getTimesShowAlertRecording() {
        if (this.configGenerals == null) return 3;

        for (ConfigGeneral config : this.configGenerals) {
            if ("how_many_times_alert_will_be_shown".equals(config.getKey())) {
                try {
                    int value = Integer.parseInt(config.getValue());
                    if (value > 3) return value;
                } catch (NumberFormatException e) {
                    Logger.log("Valor inválido para a chave 'how_many_times_alert_will_be_shown': " + config.getValue());
                }
            }
        }
        return 3;
    }

    public int idTrip;
    public int tripTypeId;
    public int userId;
    public String tripTypePicture;
    public String date;
    public int priceId;
    /**
     * Base fare; when it is 0, getTripPrice shows "-" and getTripPriceOnNumber returns 0.
     */
    public double price;
    public String type;
    public int paymentFormTypeId;
    public String tripPaymentForm;
    public String status;
    public double ratingCustomer;
    public String customerImage;
    public String nameCustomer;
    public String startAddress;
    public String startLatitude;
    public String startLongitude;
    public String endAddress;
    public String endLatitude;
    public String endLongitude;
    public String endDate;
    /**
     * Untyped fields keep whatever Gson builds for them, such as a map for a JSON object.
     */
    public Object rewardType;
    public Object rewardValue;
    public RewardValue rewardTrip;
    /**
     * May hold a RewardValue, a map or another JSON value; only getLongDistanceValue reads it.
     */
    public Object tripLongDistance;
    public Object rewardTripId;
    public List<Object> tripWayPoints;
    public boolean turbochargedPrice;
    public int greaterRadius;
    /**
     * Replaces price in every price sum when isLiquid is "1".
     */
    public double driverValue;
    /**
     * Shown in getTripMultiplier only when it is above 1.
     */
    public double multiplierDynamic;
    public int cityId;
    public String timeLimitToAccept;
    public int timeToExpireTrip;
    public String missingSeconds;
    public int timeToIncrease;
    public int quantityTripsCustomer;
    public int allowsFavorite;
    public int haveReturn;
    public Object typeCalled;
    public Object popUpConfig;
    public int radius;
    public List<ConfigGeneral> configGenerals;
    public TripEstimate estimative;
    /**
     * Trip distance in km, added to the pickup distance in getKmMoney.
     */
    public double distance;
    /**
     * Trip time in minutes, added to the pickup time in getHourMoney.
     */
    public int estimatedTripTime;
    public int callClose;
    public TripDriverBalance driverBalanceInStartCall;
    public boolean enablePrice;
    public boolean enablePayment;
    public boolean enableDestination;
    public boolean enableDistanceDriverClient;
    public boolean enableEstimativeDriverClient;
    public boolean enableOrigin;
    /**
     * Only the string "1" enables the per-km and per-hour figures.
     */
    public String isBoxPrice;
    public String isLiquid;
    public boolean enableQuanityClientTrip;
    public String tripReference;
    public String callingDriver;
    public List<String> tolls;
    public TripRiskArea riskArea;
}
