/*
 * Enumerates participant classifications; internal users is the only one defined.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 参与人分类
 */
public enum ElecParticipantClassifyEnum {
	INTERNAL_USERS
}
