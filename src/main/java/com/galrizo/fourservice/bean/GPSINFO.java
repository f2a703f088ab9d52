/*
 * Holds one vehicle position report and builds display text from it. The report covers longitude
 * and latitude in degrees, speed, direction, mileage, a comma-separated list of state codes and
 * the report time as text, plus engine readings. getStateText turns the state codes into prompt
 * text through PromptUtil. The two description builders combine position text, speed, that state
 * text and the report time; the space-separated one also asks isRealOnline whether the report is
 * under 20 whole minutes old. getBaiduGeoPoint converts the coordinates for map display. These
 * methods catch failures and return false, null or a fixed point instead of throwing.
 */
package com.galrizo.fourservice.bean;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.PromptUtil;

import java.io.Serializable;
import java.util.Date;

public class GPSINFO implements Serializable {

    private static final long serialVersionUID = -4078153014329239350L;
    long historyId;
    double oilContent;
    String stamp;
    String unitNumber;
    double lon;
    double lat;
    int direction;
    double speed;
    String gpsTime;
    String referencePosition;
    String vehicleState;
    double mileage;

    private double oilRemain;// 油量
    private double oilHour;// 瞬时油耗
    private double oilAve;// 平均油耗
    private double waterTemperature;// 水温
    private int oilRevice;
    private int engineSpeed;
    private double inletTemperature;// 进气温度
    private double airDischarge;// 空气流量

    public double getOilRemain() {
        return oilRemain;
    }

    public void setOilRemain(double oilRemain) {
        this.oilRemain = oilRemain;
    }

    public double getOilHour() {
        return oilHour;
    }

    public void setOilHour(double oilHour) {
        this.oilHour = oilHour;
    }

    public double getOilAve() {
        return oilAve;
    }

    public void setOilAve(double oilAve) {
        this.oilAve = oilAve;
    }

    public double getWaterTemperature() {
        return waterTemperature;
    }

    public void setWaterTemperature(double waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public int getOilRevice() {
        return oilRevice;
    }

    public void setOilRevice(int oilRevice) {
        this.oilRevice = oilRevice;
    }

    public int getEngineSpeed() {
        return engineSpeed;
    }

    public void setEngineSpeed(int engineSpeed) {
        this.engineSpeed = engineSpeed;
    }

    public double getInletTemperature() {
        return inletTemperature;
    }

    public void setInletTemperature(double inletTemperature) {
        this.inletTemperature = inletTemperature;
    }

    public double getAirDischarge() {
        return airDischarge;
    }

    public void setAirDischarge(double airDischarge) {
        this.airDischarge = airDischarge;
    }

    public GeoPoint getBaiduGeoPoint() {
        GeoPoint p = null;
        try {
            // Degrees become scaled integers by truncation: lat 31.2345678 times 1e6 becomes
            // 31234567. If the conversion throws, GeoPoint(1, 1) is returned.
            p = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));// 转为百度坐标
        } catch (Exception e) {
            p = new GeoPoint(1, 1);
        }
        return p;
    }

    public double getLon() {
        return lon;
    }

    public long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public double getOilContent() {
        return oilContent;
    }

    public void setOilContent(double oilContent) {
        this.oilContent = oilContent;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getReferencePosition() {
        return referencePosition;
    }

    public void setReferencePosition(String referencePosition) {
        this.referencePosition = referencePosition;
    }

    public String getVehicleState() {
        return vehicleState;
    }

    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    /**
     * 当前GPS是否在线
     * 
     * @return
     */
    public boolean isRealOnline() {
        boolean isOnline = false;
        try {
            Date localDate = new Date();
            Date gpsDate = CommonTool.convertStr2Date(getGpsTime());
            // Integer division gives whole minutes, so a report 19 min 59 s old counts as 19 and
            // is online, while exactly 20 min is offline. A report time in the future gives a
            // negative difference and also counts as online. Any exception, such as
            // CommonTool.convertStr2Date throwing or returning null, leaves the result false.
            long diff = (localDate.getTime() - gpsDate.getTime()) / (1000 * 60);// 分
            if (diff < 20) {
                isOnline = true;
            }
        } catch (Exception e) {
        }
        return isOnline;
    }

    /**
     * 实时监控状态描述
     * 
     * @return
     */
    public String toRealOneCarString() {
        // Delegates to the newline-separated format, so callers of this method get that layout
        // rather than the space-separated one with the monitoring flag.
        return toCheanRealOneCarString();
    }

    /**
     * 实时监控车辆描述
     * 
     */
    public String toSEGRealOneCarString() {
        StringBuilder sb = new StringBuilder();
        if (getReferencePosition() != null)
            sb.append(getReferencePosition());
        // Speed uses default double formatting, so a speed of 60 prints as "行驶速度60.0KM/H".
        sb.append(" " + "行驶速度" + getSpeed() + "KM/H");

        sb.append(" " + getStateText());// 状态
        if (isRealOnline()) {// 如果GPS在线
            sb.append(" " + "实时监控模式:开");
        } else {
            sb.append(" " + "实时监控模式:关");
        }

        sb.append(" " + "报告时间:" + getGpsTime());
        // Replacing every "null" removes the text produced by a null state text or a null report
        // time. It also deletes that substring anywhere else, including inside an address.
        return sb.toString().toString().replace("null", "");
    }

    /**
     * 实时监控车辆描述
     * 
     */
    public String toCheanRealOneCarString() {
        StringBuilder sb = new StringBuilder();
        if (getReferencePosition() != null)
            sb.append(getReferencePosition());
        // Unlike the space-separated variant, each part goes on its own line, the unit is written
        // as 公里/小时, and no monitoring-mode text is added.
        sb.append("\n" + "行驶速度" + getSpeed() + "公里/小时");

        sb.append("\n" + getStateText());// 状态

        // The time follows a space and a newline, so a null time leaves a trailing " \n" once
        // "null" is stripped.
        sb.append(" " + "\n" + getGpsTime());
        return sb.toString().toString().replace("null", "");
    }

    /**
     * 车辆状态
     * 
     * @return
     */
    public String getStateText() {
        StringBuilder sb = new StringBuilder();
        try {
            // A null vehicleState throws on split, and a non-numeric item throws in
            // Integer.valueOf. The catch keeps whatever was appended before the failure: for
            // "3,x", the text for 3 and its comma remain.
            String[] strStates = getVehicleState().split(",");
            if (strStates != null && strStates.length > 0) {
                for (int i = 0; i < strStates.length; i++) {
                    // Items are joined with commas and the last is followed by a period, so "1,2"
                    // becomes statePrompt(1) + "," + statePrompt(2) + ".".
                    sb.append(PromptUtil.statePrompt(Integer.valueOf(strStates[i])));
                    if (i < strStates.length - 1) {
                        sb.append(",");
                    } else {
                        sb.append(".");
                    }
                }
            }
        } catch (Exception e) {
        }
        // Results of two characters or fewer, such as an empty builder, become null. The
        // description builders then drop that null through their "null" replacement.
        return sb.toString().length() > 2 ? sb.toString() : null;
    }
}
