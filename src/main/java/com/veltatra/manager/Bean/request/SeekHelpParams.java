/*
 * Carries a longitude and latitude pair as doubles; both the constructor and the factory take
 * longitude first.
 */
package com.veltatra.manager.Bean.request;

public class SeekHelpParams {
    private double longitude;
    private double latitude;

    public SeekHelpParams(double longitude, double latitude){
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public static SeekHelpParams getSeekHelpParams(double longitude, double latitude){
        return new SeekHelpParams(longitude, latitude);
    }
}
