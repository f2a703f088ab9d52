/*
 * Holds one drive record whose getters turn missing data into display text: null times and
 * addresses read as "无数据", a null mile reads as "0", and a negative oil value reads as 0. The
 * address getters also trim one trailing ASCII or full-width comma. Mileage is kept as a String,
 * oil as a float and the brake count as an int, so callers handle each type differently.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class DriveInfo implements Serializable {

    private static final long serialVersionUID = -6429881840586291301L;

    String fireTime;
    String mile;
    String fireAddress;
    String flameOutTime;
    String flameOutAddress;
    float oil;
    private int brakeTime;

    public int getBrakeTime() {
        return brakeTime;
    }

    public void setBrakeTime(int brakeTime) {
        this.brakeTime = brakeTime;
    }

    public String getFireTime() {
        return fireTime != null ? fireTime : "无数据";
    }

    public void setFireTime(String fireTime) {
        this.fireTime = fireTime;
    }

    public String getMile() {
        return mile != null ? mile : "0";
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getFireAddress() {
        String address = "无数据";
        if (fireAddress != null) {
            // strip a trailing comma (ASCII or full-width)
            if (fireAddress.endsWith(",") || fireAddress.endsWith("，")) {
                // The trimmed text is written back into the field, so each call removes at most
                // one comma: "abc,," reads as "abc," on the first call and "abc" on the second. An
                // empty string never reaches substring, because endsWith fails for it.
                fireAddress = fireAddress.substring(0, fireAddress.length() - 1);
            }
            address = fireAddress;
        }
        return address;
    }

    public void setFireAddress(String fireAddress) {
        this.fireAddress = fireAddress;
    }

    public String getFlameOutTime() {
        return flameOutTime != null ? flameOutTime : "无数据";
    }

    public void setFlameOutTime(String flameOutTime) {
        this.flameOutTime = flameOutTime;
    }

    public String getFlameOutAddress() {
        String address = "无数据";
        if (flameOutAddress != null) {
            // strip a trailing comma (ASCII or full-width)
            if (flameOutAddress.endsWith(",") || flameOutAddress.endsWith("，")) {
                // This uses the same write-back trimming as the start address, so reading this
                // address also updates the stored value.
                flameOutAddress = flameOutAddress.substring(0, flameOutAddress.length() - 1);
            }
            address = flameOutAddress;
        }
        return address;
    }

    public void setFlameOutAddress(String flameOutAddress) {
        this.flameOutAddress = flameOutAddress;

    }

    public float getOil() {
        return oil < 0 ? 0 : oil;
    }

    public void setOil(float oil) {
        this.oil = oil;
    }
}
