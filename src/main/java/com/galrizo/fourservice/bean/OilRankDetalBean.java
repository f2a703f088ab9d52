/*
 * Holds an oil ranking entry and converts its rank and total into a percentage score.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class OilRankDetalBean implements Serializable {
	private static final long serialVersionUID = -4576276860875801176L;
	int totalNum, rankNum;
	double oil;
	int type;

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getRankNum() {
		return rankNum;
	}

	public void setRankNum(int rankNum) {
		this.rankNum = rankNum;
	}

	public double getOil() {
		return oil;
	}

	public void setOil(double oil) {
		this.oil = oil;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Integer arithmetic: rank 1 of 10 gives 100-(50/10)=95, and rank 10 of 10 gives 100-95=5. A
	 * zero total is treated as 1, so rank 1 then gives 50.
	 */
	public int getRankPourcentage(){
		int total = totalNum==0?1:totalNum;
		return 100-(rankNum*100-50)/total;
		
	}
}
