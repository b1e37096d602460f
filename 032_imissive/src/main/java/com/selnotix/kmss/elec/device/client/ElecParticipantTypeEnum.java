/*
 * Tells enterprise participants apart from individual persons in a signing.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 参与方类型：企业或个人
 */
public enum ElecParticipantTypeEnum {
	ENTERPRISE, PERSON
}
