/*
 * Plain data holder that pairs a sensor identifier with a crate identifier, filled through the
 * two-argument constructor or the setters.
 */
package com.cyvitix.smartBike.Model;

public class CrateSensors {
    private String sensor_id;
    private String crate_id;

    public String getSensor_id() {
        return sensor_id;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    public String getCrate_id() {
        return crate_id;
    }

    public void setCrate_id(String crate_id) {
        this.crate_id = crate_id;
    }

    /**
     * The no-argument constructor leaves both identifiers null until the setters run.
     */
    public CrateSensors() {}

    public CrateSensors(String sensor_id, String crate_id) {
        this.sensor_id = sensor_id;
        this.crate_id = crate_id;
    }
}
