/*
 * Gives each validity unit an int; Month 0, Year 1 and Day 2 match the values noted for
 * CertificationImpl.fdTerm.
 */
package com.selnotix.kmss.elec.core.certification;

public enum CertValidityUnit {
	// 月
	Month(0),
	// 年
	Year(1),
	// 日
	Day(2), 
	//周
	Week(3),
	;
	/**
	 * 数字
	 */
	private int value = 0;

	CertValidityUnit(int obj) {
		this.value = obj;
	}

	public int value() {
		return this.value;
	}
}
