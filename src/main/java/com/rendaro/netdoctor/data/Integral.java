/*
 * Carries two bonus-point figures as strings, with plain getters and setters that store and return
 * them unchanged, nulls included.
 */
package com.rendaro.netdoctor.data;

public class Integral {

	// 本月预累计获得积分
	private String monthBonusPoints;
	// 今日已获积分
	private String todayBonusPoints;

	public String getMonthBonusPoints() {
		return monthBonusPoints;
	}

	public void setMonthBonusPoints(String monthBonusPoints) {
		this.monthBonusPoints = monthBonusPoints;
	}

	public String getTodayBonusPoints() {
		return todayBonusPoints;
	}

	public void setTodayBonusPoints(String todayBonusPoints) {
		this.todayBonusPoints = todayBonusPoints;
	}

}
