/*
 * Plain data holder for a named point whose latitude and longitude are kept as doubles, set
 * through the constructor or the setters.
 */
package com.cyvitix.smartBike.Model;

public class Locations {

    /**
     * The fields start with capitals and the setter parameters are lowercase, so the assignments
     * need no this qualifier to tell them apart.
     */
    private String Location_name;
    private double Location_latitude;
    private double Location_longitude;

    public String getLocation_name() {
        return Location_name;
    }

    public void setLocation_name(String location_name) {
        Location_name = location_name;
    }

    public double getLocation_latitude() {
        return Location_latitude;
    }

    public void setLocation_latitude(double location_latitude) {
        Location_latitude = location_latitude;
    }

    public double getLocation_longitude() {
        return Location_longitude;
    }

    public void setLocation_longitude(double location_longitude) {
        Location_longitude = location_longitude;
    }

    /**
     * The no-argument constructor leaves the name null and both coordinates at 0.0 until the
     * setters run.
     */
    public Locations() {
    }

    public Locations(String location_name, double location_latitude, double location_longitude) {
        Location_name = location_name;
        Location_latitude = location_latitude;
        Location_longitude = location_longitude;
    }
}
