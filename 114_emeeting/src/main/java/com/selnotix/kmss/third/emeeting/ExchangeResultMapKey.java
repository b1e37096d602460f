/*
 * Declares four constants, APPOINTMENT_ID, MEETING_ID, ORG_PERSON and OPERATE_TYPE, with no fields
 * or methods.
 */
package com.selnotix.kmss.third.emeeting;

public enum ExchangeResultMapKey {
	APPOINTMENT_ID,
	MEETING_ID,
	ORG_PERSON,
	OPERATE_TYPE;
}
