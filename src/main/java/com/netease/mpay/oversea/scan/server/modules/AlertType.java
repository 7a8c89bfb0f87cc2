/*
 * Chooses how an error is shown; convert maps an ordinal back to a constant.
 */
package com.netease.mpay.oversea.scan.server.modules;

/**
 * 错误提示方式
 */
public enum AlertType {

	NO_ALERTER, TOAST, DIALOG, SCROLL_DIALOG;
	
	/**
	 * 按照枚举顺序获取对应的枚举值。
	 * @param index 枚举的顺序
	 */
	public static AlertType convert(int index) {
		try {
			return AlertType.values()[index];
		} catch (Exception e) {
			// Ignored
		}
		// A negative or out-of-range index, e.g. 7, throws above and lands here.
		return DIALOG;
	}
}
