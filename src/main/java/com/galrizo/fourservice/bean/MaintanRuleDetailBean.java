/*
 * Holds one maintenance rule as strings: the firstM, secondM and intervale values plus one text
 * value per maintenance item. Each item getter carries a MyLable description, which code can read
 * by reflection because the annotation is kept at runtime and allowed only on methods. The getInt
 * methods turn the three rule strings into ints. They fall back to fixed defaults when a value is
 * missing, unparsable or zero, so callers always get a number.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class MaintanRuleDetailBean implements Serializable{
	private static final long serialVersionUID = 7223287650306124415L;
	
	

	/**
	 * Kept as raw strings; read them as numbers through getIntFirstM, getIntSecond and
	 * getIntIntervale rather than parsing them elsewhere.
	 */
	String firstM;
	String secondM;
	String intervale;

	public String getFirstM() {
		return firstM;
	}

	public void setFirstM(String firstM) {
		this.firstM = firstM;
	}

	public String getSecondM() {
		return secondM;
	}

	public void setSecondM(String secondM) {
		this.secondM = secondM;
	}

	public String getIntervale() {
		return intervale;
	}

	public void setIntervale(String intervale) {
		this.intervale = intervale;
	}

	/**
	 * Item values; each of these fourteen has a getter labelled with MyLable, while their setters
	 * stay unlabelled.
	 */
	String acSystem;
	String airFilter;
	String belt;
	String breakFluid;
	String breakFront;
	String breakRear;
	String coolantFluid;

	String engineOil;
	String fuelFilter;
	String oilFilter;
	String oilChannels;
	String powerSteering;
	String sparkPlugs;
	String transmissionFluid;

	@MyLable(description = "发动机油")
	public String getEngineOil() {
		return engineOil;
	}

	public void setEngineOil(String engineOil) {
		this.engineOil = engineOil;
	}

	@MyLable(description = "机油滤清器")
	public String getOilFilter() {
		return oilFilter;
	}

	public void setOilFilter(String oilFilter) {
		this.oilFilter = oilFilter;
	}

	@MyLable(description = "空气滤清器")
	public String getAirFilter() {
		return airFilter;
	}

	public void setAirFilter(String airFilter) {
		this.airFilter = airFilter;
	}

	@MyLable(description = "燃油滤清器")
	public String getFuelFilter() {
		return fuelFilter;
	}

	public void setFuelFilter(String fuelFilter) {
		this.fuelFilter = fuelFilter;
	}

	@MyLable(description = "火花塞")
	public String getSparkPlugs() {
		return sparkPlugs;
	}

	public void setSparkPlugs(String sparkPlugs) {
		this.sparkPlugs = sparkPlugs;
	}

	@MyLable(description = "油路")
	public String getOilChannels() {
		return oilChannels;
	}

	public void setOilChannels(String oilChannels) {
		this.oilChannels = oilChannels;
	}

	@MyLable(description = "冷却液")
	public String getCoolantFluid() {
		return coolantFluid;
	}

	public void setCoolantFluid(String coolantFluid) {
		this.coolantFluid = coolantFluid;
	}

	@MyLable(description = "变速箱油")
	public String getTransmissionFluid() {
		return transmissionFluid;
	}

	@MyLable(description = "空调滤清器")
	public String getAcSystem() {
		return acSystem;
	}

	public void setAcSystem(String acSystem) {
		this.acSystem = acSystem;
	}

	public void setTransmissionFluid(String transmissionFluid) {
		this.transmissionFluid = transmissionFluid;
	}

	@MyLable(description = "制动液")
	public String getBreakFluid() {
		return breakFluid;
	}

	public void setBreakFluid(String breakFluid) {
		this.breakFluid = breakFluid;
	}

	@MyLable(description = "前制动器")
	public String getBreakFront() {
		return breakFront;
	}

	public void setBreakFront(String breakFront) {
		this.breakFront = breakFront;
	}

	@MyLable(description = "后制动器")
	public String getBreakRear() {
		return breakRear;
	}

	public void setBreakRear(String breakRear) {
		this.breakRear = breakRear;
	}

	@MyLable(description = "正时皮带")
	public String getBelt() {
		return belt;
	}

	public void setBelt(String belt) {
		this.belt = belt;
	}

	@MyLable(description = "转向阻力液")
	public String getPowerSteering() {
		return powerSteering;
	}

	public void setPowerSteering(String powerSteering) {
		this.powerSteering = powerSteering;
	}

	/**
	 * Starts from 3000 and keeps it if parsing throws, since the assignment never runs then; a
	 * parsed 0 is also replaced. Examples: "5000" gives 5000, "0" gives 3000, and null or "abc"
	 * prints a stack trace and gives 3000. Negative values such as "-1" pass through unchanged.
	 */
	public int getIntIntervale() {
		int tmp = 3000;
		try {
			tmp = Integer.parseInt(getIntervale());
			if (tmp == 0) {
				tmp = 3000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Same scheme as getIntIntervale with a 3000 default: "2000" gives 2000, while null, "x" or
	 * "0" give 3000.
	 */
	public int getIntFirstM() {
		int tmp = 3000;
		try {
			tmp = Integer.parseInt(getFirstM());
			if (tmp == 0) {
				tmp = 3000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Same scheme with a 5000 default instead: "8000" gives 8000, while null, "x" or "0" give
	 * 5000.
	 */
	public int getIntSecond() {
		int tmp = 5000;
		try {
			tmp = Integer.parseInt(getSecondM());
			if (tmp == 0) {
				tmp = 5000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
}
