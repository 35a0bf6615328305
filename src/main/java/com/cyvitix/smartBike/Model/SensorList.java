/*
 * Data holder that pairs a sensor identifier with a sensor MAC string.
 */
package com.cyvitix.smartBike.Model;

public class SensorList {
    private String Sensor_Id;

    public String getSensor_Id() {
        return Sensor_Id;
    }

    public void setSensor_Id(String sensor_Id) {
        Sensor_Id = sensor_Id;
    }

    public String getSensor_Mac() {
        return Sensor_Mac;
    }

    public void setSensor_Mac(String sensor_Mac) {
        Sensor_Mac = sensor_Mac;
    }

    /**
     * Declared after the accessors that use it, which Java allows because field order does not
     * matter to methods.
     */
    private String Sensor_Mac;

    public SensorList() {
    }

    public SensorList(String sensor_Id, String sensor_Mac) {
        Sensor_Id = sensor_Id;
        Sensor_Mac = sensor_Mac;
    }
}
