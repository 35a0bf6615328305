package com.cyvitix.smartBike.camera;

/**
 * Mutable holder that pairs a float temperature value with a long timestamp.
 */
public class BreachObject {

    private float breachTemperatureValue;
    /**
     * Both fields stay zero until their setters run.
     */
    private long timestamp;

    public void setBreachTemperatureValue(float breachTemperatureValue) {
        this.breachTemperatureValue=breachTemperatureValue;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp=timestamp;
    }

    public float getBreachTemperatureValue() {
        return breachTemperatureValue;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
