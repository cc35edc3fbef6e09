package com.jalreza.android.medicine_036.AlarmService;

import java.io.Serializable;

/**
 * The alarms that are due: their names and ids, index by index.
 */
public class AlarmData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String[] potion;
	public int[] alarm_id;

	public AlarmData(String[] potion, int[] alarm_id) {
		this.potion = potion;
		this.alarm_id = alarm_id;
	}
}
