/*
 * Carries one trip record for display: distance, duration, fuel, start and stop times and places,
 * a brake field, a list position, a checked flag and a public ifShowDetail flag that starts false.
 * The distance and fuel getters clamp negative values to 0. The address getters swap a missing
 * value for the placeholder "无数据". getCKOilCast derives fuel per 100 units of distance from the
 * raw fields. The class is Serializable with a fixed serialVersionUID, so the UID stays the same
 * when fields change.
 */
package com.galrizo.fourservice.bean;

import com.galrizo.fourservice.tools.CommonTool;

import java.io.Serializable;

public class CarUsageInfoDetail implements Serializable {

    private static final long serialVersionUID = 1490258607396892026L;

    String brakeTime;
    long id;
    boolean ischecked;
    double mile;
    int time;
    double oil;
    int index;
    String fireTime;
    String fireAddress;
    String flameOutTime;
    String flameOutAddress;
    public boolean ifShowDetail = false;

    public String getBrakeTime() {
        return brakeTime;
    }

    public void setBrakeTime(String brakeTime) {
        this.brakeTime = brakeTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public double getMile() {
        // Only the returned value is clamped: a stored -3.2 reads as 0, but the field still holds
        // -3.2.
        return mile < 0 ? 0 : mile;
    }

    public void setMile(double mile) {
        this.mile = mile;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public double getOil() {
        return oil < 0 ? 0 : oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFireTime() {
        return fireTime;
    }

    public void setFireTime(String fireTime) {
        this.fireTime = fireTime;
    }

    public String getFireAddress() {
        // Both a real null and the four-letter string "null" give the placeholder; an empty string
        // is returned as is.
        return fireAddress == null || fireAddress.equals("null") ? "无数据" : fireAddress;
    }

    public void setFireAddress(String fireAddress) {
        this.fireAddress = fireAddress;
    }

    public String getFlameOutTime() {
        return flameOutTime;
    }

    public void setFlameOutTime(String flameOutTime) {
        this.flameOutTime = flameOutTime;
    }

    public String getFlameOutAddress() {
        return flameOutAddress == null || flameOutAddress.equals("null") ? "无数据" : flameOutAddress;
    }

    public void setFlameOutAddress(String flameOutAddress) {
        this.flameOutAddress = flameOutAddress;
    }

    public double getCKOilCast() {
        double r = 0;
        // A zero mile returns 0 directly, so the double division never yields Infinity or NaN for
        // that case.
        if (this.mile == 0 || this.mile == Double.NaN) {
            r = 0;
        } else {
            // Uses the raw fields rather than the clamping getters. For example, oil 6 and mile 80
            // give 600 / 80 = 7.5 before CommonTool.getPresionNumber is applied.
            r = (this.oil * 100) / this.mile;
        }

        return CommonTool.getPresionNumber(r);
    }

}
