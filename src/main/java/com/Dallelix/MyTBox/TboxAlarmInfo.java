package com.Dallelix.MyTBox;

/**
 * One alarm record of the car.
 */
public class TboxAlarmInfo {
	private String description;

	public TboxAlarmInfo(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
