/*
 * Summarises a vehicle's latest report: the state string, the report time, and float mileage and
 * remaining fuel. Only getGpsTime substitutes a default, "暂无数据" for null; the floats default to 0
 * and vehicleState may be null.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class GpsInfoMain implements Serializable {

    private static final long serialVersionUID = 37110763369940882L;

    String vehicleState;
    String gpsTime;
    /**
     * Both values are floats, so callers holding doubles must narrow them before calling the
     * setters.
     */
    float mileage, oilRemain;

    public String getVehicleState() {
        return vehicleState;
    }

    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    public String getGpsTime() {
        return gpsTime != null ? gpsTime : "暂无数据";
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public float getOilRemain() {
        return oilRemain;
    }

    public void setOilRemain(float oilRemain) {
        this.oilRemain = oilRemain;
    }

}
