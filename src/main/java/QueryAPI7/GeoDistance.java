/*
 * Holds a radius filter: which document fields carry latitude and longitude, the center point as
 * doubles, and a whole-number distance, all serialized by Jackson under their own names.
 */
package QueryAPI7;

import kr.co.melrilin.jackson.annotation.JsonProperty;

/**
 * Keeps the documents within distance (km) of the point.
 */
public class GeoDistance {

    @JsonProperty("latitudeField")
    private String latitudeField;

    @JsonProperty("longitudeField")
    private String longitudeField;

    /**
     * Whole kilometers only, since it is an int.
     */
    @JsonProperty("distance")
    private int distance;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    public GeoDistance(String latitudeField, String longitudeField, int distance, double latitude, double longitude) {
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
