/*
 * Pairs a setting's display name with its current value for one list row.
 */
package com.renvovex.oliao.db.model;

/**
 * 设置列表的一行：名称和值
 */
public class SettingKeyValue {
	public String key;
	public String value;

	public SettingKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
